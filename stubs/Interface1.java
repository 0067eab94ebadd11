/*
 * Stand-in for the game client: the handler a new toolkit reports its errors to.
 */
public interface Interface1 {
}
