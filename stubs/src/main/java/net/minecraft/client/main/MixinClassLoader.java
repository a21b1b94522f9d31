// Part of the stand-in launcher: a class loader over the mod's and the stand-in's classes that applies the mixin
// configs named in META-INF/neoforge.mods.toml, as Mixin would. A mixin's fields and methods (its lambdas too) are
// merged into its target, references to the mixin class pointing at the target, and each @Inject(at = @At("TAIL"))
// method is called with a CallbackInfo before each return of the methods it names.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

class MixinClassLoader extends URLClassLoader {
    private static final Pattern CONFIG = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static final String CALLBACK_INFO = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";

    /** Target class (internal name) to the mixin classes (internal names) applied to it. */
    private final Map<String, List<String>> mixins = new HashMap<>();

    MixinClassLoader(URL classes, ClassLoader parent) throws IOException {
        super(new URL[] {classes}, parent);
        for (Enumeration<URL> tomls = findResources("META-INF/neoforge.mods.toml"); tomls.hasMoreElements(); ) {
            Matcher m = CONFIG.matcher(read(tomls.nextElement()));
            while (m.find()) readConfig(m.group(1));
        }
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void readConfig(String name) throws IOException {
        URL url = findResource(name);
        if (url == null) throw new IOException("Mixin config not found: " + name);
        JsonObject config;
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString().replace('.', '/');
        // Only the mixins and client lists are read, and both are always applied; Mixin also reads
        // a server list and applies client mixins only on the client.
        for (String side : new String[] {"mixins", "client"}) {
            if (!config.has(side)) continue;
            for (JsonElement entry : config.getAsJsonArray(side)) {
                String mixin = pkg + "/" + entry.getAsString().replace('.', '/');
                ClassNode node = new ClassNode();
                new ClassReader(bytes(mixin)).accept(node, ClassReader.SKIP_CODE);
                Type target = (Type) ((List<?>) annotationValue(annotation(node.invisibleAnnotations, node.visibleAnnotations,
                        "Lorg/spongepowered/asm/mixin/Mixin;"), "value")).get(0);
                mixins.computeIfAbsent(target.getInternalName(), k -> new ArrayList<>()).add(mixin);
            }
        }
    }

    private byte[] bytes(String internalName) throws IOException {
        URL url = findResource(internalName + ".class");
        if (url == null) throw new IOException("Class not found: " + internalName);
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            String internalName = name.replace('.', '/');
            if (findResource(internalName + ".class") == null) return super.loadClass(name, resolve);
            try {
                byte[] code = bytes(internalName);
                if (mixins.containsKey(internalName)) code = apply(code, mixins.get(internalName));
                return defineClass(name, code, 0, code.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }

    private byte[] apply(byte[] code, List<String> mixinNames) throws IOException {
        ClassNode target = new ClassNode();
        new ClassReader(code).accept(target, 0);
        for (String mixinName : mixinNames) {
            ClassNode mixin = new ClassNode();
            new ClassReader(bytes(mixinName)).accept(new ClassRemapper(mixin, new SimpleRemapper(mixinName, target.name)), 0);
            // Every mixin field is copied as it is; Mixin does not copy @Shadow members, which
            // stand for the target's own.
            target.fields.addAll(mixin.fields);
            for (MethodNode method : mixin.methods) {
                if (method.name.equals("<init>") || method.name.equals("<clinit>")) continue;
                target.methods.add(method);
                AnnotationNode inject = annotation(method.visibleAnnotations, method.invisibleAnnotations,
                        "Lorg/spongepowered/asm/mixin/injection/Inject;");
                if (inject != null) inject(target, method, inject);
            }
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        target.accept(writer);
        return writer.toByteArray();
    }

    private static void inject(ClassNode target, MethodNode handler, AnnotationNode inject) {
        for (Object at : (List<?>) annotationValue(inject, "at")) {
            // Any injection point but TAIL is refused, while Mixin also supports HEAD, RETURN,
            // INVOKE and others.
            if (!"TAIL".equals(annotationValue((AnnotationNode) at, "value"))) {
                throw new IllegalStateException("Only @At(\"TAIL\") is applied here: " + handler.name);
            }
        }
        for (Object spec : (List<?>) annotationValue(inject, "method")) {
            String name = ((String) spec).replaceAll("\\(.*", "");
            for (MethodNode method : target.methods) {
                // A method is matched only by bare name or by name plus descriptor; Mixin also
                // accepts wildcards and owner-qualified references.
                if (method == handler || !method.name.equals(name) || (!spec.equals(name) && !spec.equals(name + method.desc))) continue;
                for (AbstractInsnNode insn : method.instructions.toArray()) {
                    // Every void RETURN gets the call, and returns of a value get none; Mixin's
                    // TAIL injects once, before the method's last return of any type.
                    if (insn.getOpcode() == Opcodes.RETURN) method.instructions.insertBefore(insn, callHandler(target, handler, name));
                }
            }
        }
    }

    private static InsnList callHandler(ClassNode target, MethodNode handler, String methodName) {
        InsnList call = new InsnList();
        call.add(new VarInsnNode(Opcodes.ALOAD, 0));
        call.add(new TypeInsnNode(Opcodes.NEW, CALLBACK_INFO));
        call.add(new InsnNode(Opcodes.DUP));
        call.add(new LdcInsnNode(methodName));
        // The CallbackInfo is never cancellable here, whatever the @Inject's cancellable flag
        // says.
        call.add(new InsnNode(Opcodes.ICONST_0));
        call.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, CALLBACK_INFO, "<init>", "(Ljava/lang/String;Z)V", false));
        boolean isPrivate = (handler.access & Opcodes.ACC_PRIVATE) != 0;
        call.add(new MethodInsnNode(isPrivate ? Opcodes.INVOKESPECIAL : Opcodes.INVOKEVIRTUAL, target.name, handler.name, handler.desc, false));
        return call;
    }

    private static AnnotationNode annotation(List<AnnotationNode> first, List<AnnotationNode> second, String desc) {
        for (List<AnnotationNode> list : List.of(first == null ? List.<AnnotationNode>of() : first, second == null ? List.<AnnotationNode>of() : second)) {
            for (AnnotationNode node : list) if (node.desc.equals(desc)) return node;
        }
        return null;
    }

    private static Object annotationValue(AnnotationNode node, String key) {
        for (int i = 0; node.values != null && i < node.values.size(); i += 2) {
            if (node.values.get(i).equals(key)) return node.values.get(i + 1);
        }
        return null;
    }
}
