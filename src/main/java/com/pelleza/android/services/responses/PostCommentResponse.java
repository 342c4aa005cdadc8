/*
 * Adds no fields to ApiResponse; the answer to a posted comment is read into ApiResponse's members
 * alone.
 */
package com.pelleza.android.services.responses;

import java.io.Serializable;

public class PostCommentResponse extends ApiResponse implements Serializable {
	private static final long serialVersionUID = -8160386520986134706L;
}
