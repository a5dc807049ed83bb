/*
 * Callback through which a caller receives a JSON string result.
 */
package com.misano;

public interface AsynicInterface {
 	 void  onAsynicInterface(String json);
}
