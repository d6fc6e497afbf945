/*
 * Hosts a fragment in an activity of its own: the starter passes only the fragment's class name
 * and arguments, and onCreate rebuilds the fragment with the fragment factory and places it in the
 * content view.
 */
package com.sy277.app.core.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/** Shows one fragment, given by its class and arguments, as a page of its own. */
class FragmentHolderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment itself, so replacing it again
        // would swap in a fresh copy.
        if (savedInstanceState == null) {
            // This throws when the FRAGMENT extra is missing, and the class must be one the
            // factory can instantiate.
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(FRAGMENT)!!)
            fragment.arguments = intent.getBundleExtra(ARGS)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }

    companion object {
        private const val FRAGMENT = "fragment"
        private const val ARGS = "args"

        @JvmStatic
        fun startFragmentInActivity(activity: Activity, fragment: Fragment) {
            // The passed instance is not used further, so any state outside its arguments is not
            // carried over.
            activity.startActivity(
                Intent(activity, FragmentHolderActivity::class.java)
                    .putExtra(FRAGMENT, fragment.javaClass.name)
                    .putExtra(ARGS, fragment.arguments)
            )
        }
    }
}
