/*
 * Checked exception that signals there is no blog; it carries no message.
 */
package net.mellemex.tumblr;

public class NoBlogException extends Exception{
	private static final long serialVersionUID = -1294842766577972316L;

	/**
	 * There is no blog.
	 */
	public NoBlogException(){
		super();
	}
}
