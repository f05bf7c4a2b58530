/*
 * Shows the stored AMFA entries as a read-only list of title and content rows. Each time the
 * screen resumes, it reads every entry from AmfaRepositry, rebuilds the shared items list in place
 * and tells the adapter that the whole data set changed. The adapter holds the same list instance
 * the activity fills, so the rows change only after updateView has refilled the list and notified
 * the adapter.
 */
package com.zalvono.sylibx.login.amfa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.sylibx.login.amfa.databinding.ActivityAmfaDebugInfoBinding
import com.zalvono.sylibx.login.amfa.databinding.ItemAmfaDebugInfoBinding

class AmfaDebugInfoActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAmfaDebugInfoBinding
    private lateinit var adapter: AmfaDebugInfoAdatper
    /**
     * This instance is handed to the adapter in onCreate, so it must be changed in place and never
     * reassigned, or the adapter keeps showing the old rows.
     */
    private val items = mutableListOf<AmfaDebugItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_amfa_debug_info)
        setSupportActionBar(binding.toolbar)
        title = "AMFA Debug Info"
        adapter = AmfaDebugInfoAdatper(items)
        binding.recyclerView.adapter = adapter
        DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            // If the divider drawable is missing, return leaves onCreate before the decoration is
            // added, so the list still works but has no dividers.
            this.setDrawable(ContextCompat.getDrawable(this@AmfaDebugInfoActivity, R.drawable.divider)?:return)
            binding.recyclerView.addItemDecoration(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made on other screens show up when the user comes
        // back.
        updateView()
    }

    private fun updateView(){
        val amfaList = AmfaRepositry(this).getAmfaList()
        items.clear()
        // The first row is the total, so two stored entries give three rows, with the entries
        // numbered 1 and 2 and the ones that are not HTTPS marked "(http)".
        addItem("Number of AMFA", amfaList.size.toString())
        amfaList.forEachIndexed { index, model ->
            addItem("${index + 1}. ${model.userInputAddress} ${if (model.isHttps) "" else "(http)"}", "${model.account} (${model.authenticatorId})")
        }
        adapter.notifyDataSetChanged()
    }

    private fun addItem(title: String, content: String){
        items.add(AmfaDebugItem(title, content))
    }

    companion object {
        private class AmfaDebugInfoAdatper(private val items: List<AmfaDebugItem>): RecyclerView.Adapter<AmfaDebugInfoAdatper.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(parent)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                holder.bind(items[position])
            }

            override fun getItemCount(): Int {
                return items.size
            }

            /**
             * Inflates its own row with attachToRoot false, because RecyclerView attaches the view
             * itself.
             */
            inner class ViewHolder(
                val parent: ViewGroup,
                val binding: ItemAmfaDebugInfoBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_amfa_debug_info, parent, false)
            ) : RecyclerView.ViewHolder(binding.root) {

                fun bind(item: AmfaDebugItem){
                    binding.title.text = item.title
                    binding.content.text = item.content
                }
            }
        }

        private data class AmfaDebugItem(val title: String, val content: String)
    }
}
