/*
 * Plain enum of states with no numeric code attached.
 */
package wizq.mjtw.datamodel;

public enum GameState 
{
	UNKNOWN,
	SPLASH_SCREEN,
	INITIALIZATION,
	LOBBY,
	TABLE
}
