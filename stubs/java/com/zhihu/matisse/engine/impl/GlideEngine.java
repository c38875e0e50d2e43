package com.zhihu.matisse.engine.impl;

/**
 * Part of the image picker's replacement (see Matisse): the thumbnail loader it is handed. Android's
 * own picker loads its thumbnails itself, so this one does nothing.
 */
public class GlideEngine {
}
