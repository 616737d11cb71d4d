package app.media

/** Marks a screen laid out for phones. */
interface PhoneScreen
