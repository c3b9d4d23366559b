package droid;

/**
 * Marks entities that move a pixel at a time (and so can be blocked by solid entities)
 */
public interface IPixelBasedEntity {
}
