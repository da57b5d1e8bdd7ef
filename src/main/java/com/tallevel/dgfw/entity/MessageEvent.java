/*
 * An event carrying one public, mutable string that is set at construction.
 */
package com.tallevel.dgfw.entity;

/**
 * EventBus 消息：message 为发送方的名字
 */
public class MessageEvent {
	public String message;

	public MessageEvent(String message) {
		this.message = message;
	}
}
