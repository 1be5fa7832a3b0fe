/*
 * Declares an empty class with no fields or methods.
 */
package com.chinamobile.iot.mimi.http;

public class SynchronizationHttpRequest {
}
