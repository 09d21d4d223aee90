/*
 * Gives SLogger the name Logs; the protected constructor limits who can instantiate it.
 */
package jallalor.libs.log;

public class Logs extends SLogger {
	
	protected Logs() { }
	
}
