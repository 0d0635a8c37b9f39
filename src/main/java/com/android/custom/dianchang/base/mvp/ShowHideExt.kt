/*
 * Adds fragments to a container and switches which one is visible within a single FragmentManager.
 * loadFragments adds every fragment in one transaction, tagged with its class name. It leaves the
 * one at showPosition resumable and hides the rest, capping them at STARTED. showHideFragment then
 * shows one fragment and hides every other fragment the manager holds. Visibility and the
 * lifecycle cap change together, so only the visible fragment reaches onResume.
 */
package com.android.custom.dianchang.base.mvp

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

/**
 * 加载所用fragment 同时show 当前需要展示的 ，隐藏其他的
 * @param fragments Array<out Fragment>
 */
fun FragmentActivity.loadFragments(
    @IdRes containerViewId: Int, showPosition: Int = 0,
    vararg fragments: Fragment
) =
    loadFragmentsTransaction(containerViewId, showPosition, supportFragmentManager, *fragments)

/**
 * Uses the class name as tag, so two fragments of the same class get the same tag.
 */
private fun loadFragmentsTransaction(
    @IdRes containerViewId: Int,
    showPosition: Int,
    fragmentManager: FragmentManager,
    vararg fragments: Fragment
) {
    // An empty vararg is rejected before any transaction starts.
    if (fragments.isEmpty()) throw IllegalStateException("fragments must not empty")
    fragmentManager.beginTransaction().also {
        fragments.forEachIndexed { index, fragment ->
            it.add(containerViewId, fragment, fragment::class.java.name)
            // If showPosition matches no index, every fragment is hidden and capped at STARTED.
            if (showPosition == index) {
                it.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            } else {
                it.hide(fragment)
                // Capping hidden fragments at STARTED keeps them from resuming while they are not
                // on screen.
                it.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            }
        }
    }.commit()
}

/**
 * 显示fragment 隐藏其他 fragment通过lifecycle 设置
 * @param showFragment Fragment
 */
fun FragmentActivity.showHideFragment(showFragment: Fragment) {
    showHideFragmentTransaction(supportFragmentManager, showFragment)
}

private fun showHideFragmentTransaction(
    fragmentManager: FragmentManager,
    showFragment: Fragment
) {
    //修改显示的
    fragmentManager.beginTransaction().also {
        // The shown fragment must already have been added to this manager, for example through
        // loadFragments.
        it.show(showFragment)
        it.setMaxLifecycle(showFragment, Lifecycle.State.RESUMED)
        //隐藏其他的
        fragmentManager.fragments.forEach { fragment ->
            if (fragment != showFragment) {
                // Applies to every fragment in the manager, including ones not added by
                // loadFragments.
                it.hide(fragment)
                it.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            }
        }
    }.commit()

}
