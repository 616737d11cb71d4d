package app.home

/**
 * One category row of the home screen, as listed in HomeUiState.sections; no caller reads a member of it.
 */
class CategorySection
