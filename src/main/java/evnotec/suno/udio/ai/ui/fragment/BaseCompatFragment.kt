/*
 * A base fragment that gets its ViewBinding from the subclass in onCreateView and returns the
 * binding's root as the fragment's view.
 */
package evnotec.suno.udio.ai.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

abstract class BaseCompatFragment<Binding : ViewBinding> : Fragment() {

    /**
     * This is assigned only in onCreateView, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: Binding

    abstract fun inflateBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): Binding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = inflateBinding(inflater, container)
        return binding.root
    }
}
