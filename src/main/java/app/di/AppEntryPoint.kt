package app.di

/**
 * The application component as the application reaches it through its component manager.
 */
interface AppEntryPoint
