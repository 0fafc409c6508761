/*
 * Two callbacks on a string: check returns a boolean and write takes the text.
 */
package app.callback;

public interface TextHandler 
{
	public abstract boolean check(String text);
	public abstract void write(String text);
}
