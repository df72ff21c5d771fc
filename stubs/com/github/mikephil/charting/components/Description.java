package com.github.mikephil.charting.components;

// Stand-in for MPAndroidChart's Description (library not served): the app only switches it off,
// and this stand-in's chart draws no description text.

public class Description extends ComponentBase {
}
