/*
 * Single-method command contract; DownloadAssetsCommand implements it through execute.
 */
package com.bradania.controller.command;

public interface NPCommand{
	public void execute();
}
