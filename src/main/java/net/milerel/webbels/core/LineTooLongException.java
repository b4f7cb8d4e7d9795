package net.milerel.webbels.core;

/** Exception thrown when a line is too long. */
public class LineTooLongException extends Exception { }
