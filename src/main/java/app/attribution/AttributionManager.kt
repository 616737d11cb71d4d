/*
 * Forwards measurement API status queries and source and trigger registrations to the held
 * MeasurementService, with each of these three wrapped in the same f_2.c and e0_2 chain and
 * returned as a q_2.
 */
package app.attribution

import android.net.Uri
import android.view.InputEvent
import ha.q_2
import m8.f_2
import measurement.DeletionRequest
import measurement.MeasurementService
import measurement.WebSourceRequest
import measurement.WebTriggerRequest
import tl.e0_2
import tl.o0_2

class AttributionManager(
    val service: MeasurementService
) {
    fun getMeasurementStatus(): q_2<*> =
        f_2.c(e0_2.f(e0_2.c(o0_2.b)) { service.getMeasurementApiStatus() })

    fun deleteRecords(deletionRequest: DeletionRequest): q_2<*> =
        throw NullPointerException()

    /**
     * The event may be null, and it is passed on as given; the service is called from the lambda
     * handed to e0_2.f, not directly at this line.
     */
    fun registerSource(attributionSource: Uri, event: InputEvent?): q_2<*> =
        f_2.c(e0_2.f(e0_2.c(o0_2.b)) { service.registerSource(attributionSource, event) })

    fun registerTrigger(trigger: Uri): q_2<*> =
        f_2.c(e0_2.f(e0_2.c(o0_2.b)) { service.registerTrigger(trigger) })

    fun registerWebSource(request: WebSourceRequest): q_2<*> =
        throw NullPointerException()

    fun registerWebTrigger(request: WebTriggerRequest): q_2<*> =
        throw NullPointerException()
}
