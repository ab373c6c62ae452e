package com.symerel.json;

/**
 * App data of the user centre response; the present screens read none of it.
 */
public class App {
}
