package unnamed;

/** Named by GroupController only. */
public final class Item
{
}
