package com.symerel.json;

/**
 * One picture of a topic; the present screens read none of its fields.
 */
public class Image {
}
