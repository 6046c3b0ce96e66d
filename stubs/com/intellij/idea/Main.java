/*
 * Stands in for the IDE that loads the plugin, which no registry here serves. It opens a folder
 * as the project, reads META-INF/plugin.xml from the classpath and registers what it declares, as
 * the IDE would: the editor listener, the notification group, the settings page, the tool windows
 * (made through their factories) and the actions of the Tools menu. main shows one window: the
 * menu bar, editor tabs and the tool windows; closing it closes the project and saves the
 * settings for the next start.
 *
 * Start: Main PROJECT_FOLDER [FILE ...] (files relative to the folder open in editors).
 */
package com.intellij.idea;

import com.intellij.notification.NotificationGroupManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.EditorFactoryListener;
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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

    /** Application-wide extensions are registered by the first project alone. */
    private static boolean registered;

    public final Project project;
    /** The Tools menu's group from plugin.xml: its text and its actions. */
    public String toolsGroup;
    public final List<AnAction> tools = new ArrayList<>();
    public final Map<String, ToolWindow> toolWindows = new LinkedHashMap<>();

    private Main(Project project) {
        this.project = project;
    }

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

    /** Opens the folder as a project with the plugin loaded as plugin.xml declares it. */
    public static synchronized Main open(File folder) throws Exception {
        var xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(Main.class.getResourceAsStream("/META-INF/plugin.xml"));
        boolean first = !registered;
        registered = true;
        Main ide = new Main(new Project(folder.getAbsolutePath()));
        NodeList all = xml.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            switch (e.getTagName()) {
                case "editorFactoryListener" -> {
                    if (first) EditorFactory.getInstance().addEditorFactoryListener(create(e, "implementation"));
                }
                case "notificationGroup" -> {
                    if (first) NotificationGroupManager.getInstance().register(e.getAttribute("id"));
                }
                case "applicationConfigurable" -> {
                    if (first) ShowSettingsUtil.getInstance().register(Class.forName(e.getAttribute("instance")));
                }
                case "toolWindow" -> {
                    ToolWindow window = new ToolWindow(ide.project);
                    ide.<ToolWindowFactory>create(e, "factoryClass").createToolWindowContent(ide.project, window);
                    ide.toolWindows.put(e.getAttribute("id"), window);
                }
                case "add-to-group" -> {
                    if (!"ToolsMenu".equals(e.getAttribute("group-id"))) continue;
                    Element group = (Element) e.getParentNode();
                    ide.toolsGroup = group.getAttribute("text");
                    NodeList actions = group.getElementsByTagName("action");
                    for (int a = 0; a < actions.getLength(); a++) ide.tools.add(create((Element) actions.item(a), "class"));
                }
                default -> {
                }
            }
        }
        return ide;
    }

    /** Closes the project: what it holds is disposed. */
    public void close() {
        Disposer.dispose(project);
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(Element e, String attribute) throws ReflectiveOperationException {
        return (T) Class.forName(e.getAttribute(attribute)).getDeclaredConstructor().newInstance();
    }

    /** The window: Tools menu, editor tabs for the files named after the folder, tool windows. */
    private void show(String[] args) {
        JTabbedPane editors = new JTabbedPane();
        EditorFactory.getInstance().addEditorFactoryListener(event -> {
            if (event.getEditor().getProject() != project) return;
            VirtualFile file = FileDocumentManager.getInstance().getFile(event.getEditor().getDocument());
            editors.addTab(file.getName(), event.getEditor().getComponent());
        });
        JMenu group = new JMenu(toolsGroup);
        for (AnAction action : tools) {
            JMenuItem item = new JMenuItem(action.getTemplateText());
            item.addActionListener(e -> ActionManager.getInstance().perform(action, project));
            group.add(item);
        }
        JMenu menu = new JMenu("Tools");
        menu.add(group);
        JMenuBar bar = new JMenuBar();
        bar.add(menu);
        JTabbedPane side = new JTabbedPane();
        toolWindows.forEach((id, window) -> side.addTab(id, window.getComponent()));
        for (int i = 1; i < args.length; i++) {
            VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(new File(project.getBasePath(), args[i]));
            if (file != null) new OpenFileDescriptor(project, file, 0, 0).navigate(false);
        }
        JFrame frame = new JFrame(new File(project.getBasePath()).getName() + " \u2014 stand-in IDE");
        frame.setJMenuBar(bar);
        frame.setContentPane(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, editors, side));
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
        ((JSplitPane) frame.getContentPane()).setDividerLocation(0.6);
    }
}
