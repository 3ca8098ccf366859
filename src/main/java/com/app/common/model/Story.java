/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.app.common.model;

public class Story {
}
