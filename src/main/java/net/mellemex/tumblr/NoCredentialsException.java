/*
 * Checked exception that signals there are no credentials; it carries no message or cause.
 */
package net.mellemex.tumblr;

public class NoCredentialsException extends Exception{
	private static final long serialVersionUID = -6661998914597628037L;

	/**
	 * There are no credentials.
	 */
	public NoCredentialsException(){
		super();
	}
}
