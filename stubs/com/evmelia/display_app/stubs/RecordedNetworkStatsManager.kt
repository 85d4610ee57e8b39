/*
 * Remplaçant (stand-in) du NetworkStatsManager d'Android : les statistiques réseau de l'appareil,
 * que Robolectric n'a pas. L'appelant enregistre le trafic (type de réseau, instant, octets reçus,
 * octets envoyés) ; querySummaryForDevice additionne celui du type demandé entre le début et la fin.
 * Installé par les tests et le démarrage avec setSystemService de Robolectric.
 */
package com.evmelia.display_app.stubs

import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context

class RecordedNetworkStatsManager(context: Context) : NetworkStatsManager(context, null) {

    private class Traffic(val networkType: Int, val time: Long, val rxBytes: Long, val txBytes: Long)

    private val traffic = mutableListOf<Traffic>()

    fun record(networkType: Int, time: Long, rxBytes: Long, txBytes: Long) {
        traffic.add(Traffic(networkType, time, rxBytes, txBytes))
    }

    /**
     * subscriberId is ignored here, while Android uses it to select a subscriber's mobile traffic.
     */
    override fun querySummaryForDevice(
        networkType: Int, subscriberId: String?, startTime: Long, endTime: Long
    ): NetworkStats.Bucket {
        val seen = traffic.filter { it.networkType == networkType && it.time in startTime..endTime }
        return object : NetworkStats.Bucket() {
            override fun getRxBytes() = seen.sumOf { it.rxBytes }
            override fun getTxBytes() = seen.sumOf { it.txBytes }
        }
    }
}
