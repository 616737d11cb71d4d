/*
 * Keeps the favourites screen state in step with stored favourites. At construction it combines
 * the repository's favourites flow with the filter mode, filters each emission through mode 0 of
 * FavoritesSuspendLambda, and writes the result into the state while clearing the loading flag.
 */
package favorites

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import repository.XtreamRepository

import app.viewmodel.BaseViewModel

import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine

class FavoritesViewModel(
    private val repository: XtreamRepository
) : BaseViewModel<FavoritesUiState>() {

    /**
     * A read-only view of a state flow that starts at ALL.
     */
    private val filterFlow = MutableStateFlow(FavoritesMode.ALL).asStateFlow()

    init {
        viewModelScope.launch {
            // Every favourite, filtered by the current mode, becomes the screen's list.
            val filter = FavoritesSuspendLambda(0)
            // combine first emits once both flows have a value, then again whenever either one
            // changes.
            combine(repository.getFavoriteItems(), filterFlow) { favorites, mode ->
                @Suppress("UNCHECKED_CAST")
                filter.invoke(favorites, mode) as List<FavoriteEntity>
            }.collect { favorites ->
                updateState { it.copy(favorites = favorites, isLoading = false) }
            }
        }
    }


    /**
     * The state starts with an empty list, not loading and no error, until the first combined
     * emission arrives.
     */
    override fun createInitialState(): FavoritesUiState {
        return FavoritesUiState(
            favorites = emptyList(),
            isLoading = false,
            error = null
        )
    }
}
