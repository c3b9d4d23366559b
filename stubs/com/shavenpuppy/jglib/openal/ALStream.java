// Stand-in for the engine's ALStream, written from the game's callers: a named music stream, no audio.
package com.shavenpuppy.jglib.openal;

import com.shavenpuppy.jglib.Resource;

/**
 * A streamed piece of music.
 */
public class ALStream extends Resource {

	private static final long serialVersionUID = 1L;

	private ALStream() {
	}
}
