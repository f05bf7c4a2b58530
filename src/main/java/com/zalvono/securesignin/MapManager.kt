/*
 * Implements MapManagerInterface by hiding the map views, so no map is shown on the screen.
 */
package com.zalvono.securesignin

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group

import com.zalvono.securesignin.interfaces.MapManagerInterface
import com.zalvono.securesignin.ui.loginlog.LoginLogItem

class MapManager(
    private val activity: AppCompatActivity, private val loginLogItem: LoginLogItem?
) : MapManagerInterface {
    override fun setupMap() {
        // The content view must already be set, because the !! throws a NullPointerException when
        // no mapGroup view is found.
        activity.findViewById<Group>(R.id.mapGroup)!!.visibility = View.GONE
    }
}
