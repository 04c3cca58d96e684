/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.solrerex.nkanotification;

public class NotificationManager 
{
}
