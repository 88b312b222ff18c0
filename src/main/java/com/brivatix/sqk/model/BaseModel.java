/*
 * Empty Serializable base; subclasses inherit the marker and add their own fields.
 */
package com.brivatix.sqk.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BaseModel implements Serializable {

}
