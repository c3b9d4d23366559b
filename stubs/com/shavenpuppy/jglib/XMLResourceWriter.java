// Stand-in for the engine's XMLResourceWriter, written from the game's callers: the interface only; nothing
// writes resources back to XML.
package com.shavenpuppy.jglib;

import java.io.IOException;

/**
 * Writes a resource's attributes as XML.
 */
public interface XMLResourceWriter {

	void writeAttribute(String name, String value) throws IOException;

	void writeAttribute(String name, int value) throws IOException;
}
