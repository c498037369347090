package dev.all4.theme.debug.runtime.navigation

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Bus de eventos de navegação.
 *
 * Central para emissão e coleta de eventos do sistema de navegação.
 * Usa SharedFlow para comunicação assíncrona entre componentes.
 */
object NavigationEventBus {
  /**
   * There is no replay, so only collectors active at emit time receive an event. The 64-slot
   * buffer lets tryEmit succeed without suspending until it fills.
   */
  private val _events = MutableSharedFlow<NavigationEvent>(extraBufferCapacity = 64)
  val events: SharedFlow<NavigationEvent> = _events.asSharedFlow()

  /**
   * Emite evento de navegação
   */
  suspend fun emit(event: NavigationEvent) {
    _events.emit(event)
  }

  /**
   * Emite evento de navegação de forma não-bloqueante (fire-and-forget)
   */
  fun tryEmit(event: NavigationEvent): Boolean {
    return _events.tryEmit(event)
  }
}
