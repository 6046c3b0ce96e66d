/*
 * Stands in for the IDE that loads the plugin. open takes a folder as the project and registers
 * what META-INF/plugin.xml declares: the editor listener, notification group, settings page, tool
 * windows (through their factories) and the Tools menu's actions. main shows a window of the menu,
 * editor tabs and tool windows; closing it closes the project and saves the settings.
 *
 * Start: Main PROJECT_FOLDER [FILE ...] (files relative to the folder, opened in editors).
 */
package com.intellij.idea;

import com.intellij.notification.NotificationGroupManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Main {
    /** Application extensions are registered once. */
    private static boolean registered;

    public final Project project;
    /** The plugin's group of the Tools menu. */
    public final JMenu toolsGroup = new JMenu();
    public final Map<String, ToolWindow> toolWindows = new LinkedHashMap<>();

    private Main(File folder) { project = new Project(folder.getAbsolutePath()); }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            try {
                open(new File(args[0])).show(args);
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(1);
            }
        });
    }

    public static synchronized Main open(File folder) throws Exception {
        Main ide = new Main(folder);
        NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(Main.class.getResourceAsStream("/META-INF/plugin.xml")).getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            // Tags are matched by name alone, wherever they sit in plugin.xml, with no check of
            // the extension namespace the platform resolves them in; after the first open the
            // empty string skips every case.
            switch (registered ? "" : e.getTagName()) {
                case "editorFactoryListener" -> EditorFactory.getInstance().addEditorFactoryListener(create(e, "implementation"));
                case "notificationGroup" -> NotificationGroupManager.getInstance().register(e.getAttribute("id"));
                case "applicationConfigurable" -> ShowSettingsUtil.getInstance().register(Class.forName(e.getAttribute("instance")));
                default -> { }
            }
            if (e.getTagName().equals("toolWindow")) {
                ToolWindow window = new ToolWindow(ide.project);
                // The factory builds the content at once, when the project opens, while the
                // platform calls createToolWindowContent only when the tool window is first shown,
                // so a factory's work runs earlier here.
                ide.<ToolWindowFactory>create(e, "factoryClass").createToolWindowContent(ide.project, window);
                ide.toolWindows.put(e.getAttribute("id"), window);
            } else if (e.getTagName().equals("add-to-group") && e.getAttribute("group-id").equals("ToolsMenu")) {
                Element group = (Element) e.getParentNode();
                ide.toolsGroup.setText(group.getAttribute("text"));
                NodeList actions = group.getElementsByTagName("action");
                for (int a = 0; a < actions.getLength(); a++) {
                    AnAction action = create((Element) actions.item(a), "class");
                    JMenuItem item = new JMenuItem(action.getTemplateText());
                    item.addActionListener(x -> ActionManager.getInstance().perform(action, ide.project));
                    ide.toolsGroup.add(item);
                }
            }
        }
        registered = true;
        return ide;
    }

    /** Closes the project: what it holds is disposed. */
    public void close() { Disposer.dispose(project); }

    @SuppressWarnings("unchecked")
    private static <T> T create(Element e, String attribute) throws ReflectiveOperationException {
        return (T) Class.forName(e.getAttribute(attribute)).getDeclaredConstructor().newInstance();
    }

    private void show(String[] args) {
        JTabbedPane editors = new JTabbedPane(), side = new JTabbedPane();
        EditorFactory.getInstance().addEditorFactoryListener(event -> {
            VirtualFile file = FileDocumentManager.getInstance().getFile(event.getEditor().getDocument());
            editors.addTab(file.getName(), event.getEditor().getComponent());
        });
        toolWindows.forEach((id, window) -> side.addTab(id, window.getComponent()));
        for (int i = 1; i < args.length; i++) {
            VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(new File(args[0], args[i]));
            if (file != null) new OpenFileDescriptor(project, file, 0, 0).navigate(false);
        }
        JMenu menu = new JMenu("Tools");
        menu.add(toolsGroup);
        JFrame frame = new JFrame(project.getBasePath() + " - stand-in IDE");
        frame.setJMenuBar(new JMenuBar());
        frame.getJMenuBar().add(menu);
        frame.setContentPane(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, editors, side));
        ((JSplitPane) frame.getContentPane()).setDividerLocation(550);
        frame.setSize(1200, 700);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
                ApplicationManager.getApplication().exit();
                System.exit(0);
            }
        });
        frame.setVisible(true);
    }
}
