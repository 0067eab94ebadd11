/*
 * Stand-in for the game client: a node of the client's tables.
 */
public class Class121 {
}
