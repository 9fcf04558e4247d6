package com.evtetro.vch.pop;

/** The wheel that the wheel listeners name; nothing in the app builds one. */
public class WheelView {
}
