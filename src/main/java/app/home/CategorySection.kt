package app.home

/**
 * One category of the home screen's categories row, as listed in HomeUiState.sections: a VOD or
 * series category of the stored catalogue ([type] is vod or series).
 */
data class CategorySection(val categoryId: String, val name: String, val type: String)
