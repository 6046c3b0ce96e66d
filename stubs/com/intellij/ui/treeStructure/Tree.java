/* Stand-in for the IntelliJ Platform's Tree: a Swing tree that shows its renderer's tooltips. */
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeModel;

public class Tree extends JTree {
    public Tree(TreeModel model) {
        super(model);
        ToolTipManager.sharedInstance().registerComponent(this);
    }
}
