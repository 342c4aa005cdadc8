/*
 * Declares no fields; it carries only its serialization version id.
 */
package com.pelleza.android.model;

import java.io.Serializable;

/**
 * A restaurant's opening hours.
 */
public class Schedule implements Serializable {

	private static final long serialVersionUID = -5427216541839064271L;
}
