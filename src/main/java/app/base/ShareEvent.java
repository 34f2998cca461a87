/*
 * Base request holding the transaction string that tells requests apart.
 */
package app.base;

/**
 * A request to WeChat, told apart by its transaction.
 */
public class ShareEvent {
	public String transaction;
}
