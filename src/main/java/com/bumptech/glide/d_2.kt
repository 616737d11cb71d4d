package com.bumptech.glide

/**
 * The app's own class under its shrunk name (not Glide): base of the events of the VOD browse
 * screen (SelectCategory, CleanupWorker, PrefetchWorker).
 */
abstract class d_2
