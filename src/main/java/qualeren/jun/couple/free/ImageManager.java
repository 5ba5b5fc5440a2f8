package qualeren.jun.couple.free;

/**
 * Held by SpriteManager; images are kept in SpriteManager's own maps.
 */
public class ImageManager
{
}
