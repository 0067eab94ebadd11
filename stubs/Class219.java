/*
 * Stand-in for the game client: a cache archive. The stand-in has no cache, so none is made.
 */
public final class Class219 {
}
