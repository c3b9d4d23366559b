// Stand-in for the engine's GLTexture, written from the game's callers: a named resource with no image.
package com.shavenpuppy.jglib.opengl;

import com.shavenpuppy.jglib.Resource;

/**
 * A texture (no pixels in the stand-in).
 */
public class GLTexture extends Resource {

	private static final long serialVersionUID = 1L;

	private GLTexture() {
	}
}
