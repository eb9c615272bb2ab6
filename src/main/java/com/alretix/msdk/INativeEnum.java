package com.alretix.msdk;

/**
 * An MSDK enum: its int value on the native (ActionScript) side, and whether its values combine
 * as bit masks.
 */
public interface INativeEnum {
	int getNative();

	Boolean isMaskable();
}
