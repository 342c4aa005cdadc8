/*
 * Declares no fields; only its serialization version id is defined.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class UserProfile implements Serializable {

	private static final long serialVersionUID = 1580239148427155937L;
}
