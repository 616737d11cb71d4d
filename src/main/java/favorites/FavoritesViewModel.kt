package favorites

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import repository.XtreamRepository

import app.viewmodel.BaseViewModel

import app.stream.z0_2

class FavoritesViewModel(
    private val repository: XtreamRepository
) : BaseViewModel<FavoritesUiState>() {

    /**
     * The filter starts at ALL, so every favorite shows until another mode is set.
     */
    private val filterFlow = z0_2.f(MutableStateFlow(FavoritesMode.ALL))

    init {
        viewModelScope.launch {
        }
    }


    override fun createInitialState(): FavoritesUiState {
        return FavoritesUiState(
            favorites = emptyList(),
            isLoading = false,
            error = null
        )
    }
}
