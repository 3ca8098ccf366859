/*
 * Empty type with no fields or methods.
 */
package com.app.common.model;

public class NewComment {
}
