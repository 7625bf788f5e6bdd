// build/android.groovy - run by gmavenplus-plugin (goal execute, phase generate-sources), i.e. after
// Maven resolved the dependencies and before kapt / kotlinc / javac / surefire.
//
// 1. AARs on the class path: every resolved dependency of type "aar" is extracted under
//    target/aar/, and its Artifact object is re-pointed at the extracted classes.jar (merged with
//    libs/*.jar if any) with an ArtifactHandler whose addedToClasspath is true. Maven computes
//    project.compileClasspathElements / testClasspathElements lazily from these objects, so
//    kotlin-maven-plugin (kapt, compile), maven-compiler-plugin and surefire all see the classes.
// 2. Resources: each AAR's res/ is copied through a filter (constructs aapt 1 rejects, framework
//    attributes newer than API 29) into target/aar-res/; Debian's aapt (v1) links src/main/res
//    + all library res against framework-res.apk (API 29) into target/resources.ap_ and writes
//    R.java for the app package + target/R.txt. R classes for the library packages are generated
//    from each AAR's R.txt with the app's ids (what the Android Gradle plugin does).
// 3. Robolectric: target/test-classes/com/android/tools/test_config.properties names the
//    manifest, the resource apk and the package (Robolectric's "build system API").
//
// Properties (pom): android.aapt (default "aapt"), android.framework.res.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile
import java.nio.file.*

def t0 = System.currentTimeMillis()
def say = { String m -> log.info("[android] " + m) }

File target = new File(project.build.directory)
File aarRoot = new File(target, "aar")
File appRes = new File(project.basedir, "src/main/res")
File manifest = new File(project.basedir, "src/main/AndroidManifest.xml")
def prop = { String name, String dflt -> session.userProperties[name] ?: project.properties[name] ?: dflt }  // -Dname=... wins
File frameworkRes = new File(prop('android.framework.res', "/usr/share/android-framework-res/framework-res.apk"))
String aapt = prop('android.aapt', "aapt")
if (!frameworkRes.isFile()) throw new RuntimeException("${frameworkRes} not found: apt-get install aapt android-framework-res")
try { new ProcessBuilder([aapt, "version"]).redirectErrorStream(true).start().waitFor() }
catch (IOException e) { throw new RuntimeException("'${aapt}' not found: apt-get install aapt android-framework-res", e) }

// ---- sources: src/main/java and stubs/sdk, less the files listed in build/excluded-sources.txt ----
// (first-commit files that don't compile yet; the list shrinks as they are brought in)
File appSrc = new File(target, "app-src")
def excluded = new HashSet<String>()
File exclFile = new File(project.basedir, "build/excluded-sources.txt")
if (exclFile.exists()) exclFile.eachLine { String l -> l = l.trim(); if (l && !l.startsWith("#")) excluded << l }
appSrc.deleteDir()
int copied = 0
[new File(project.basedir, "src/main/java"), new File(project.basedir, "stubs/sdk")].findAll { it.isDirectory() }.each { File root ->
    Files.walk(root.toPath()).filter { Files.isRegularFile(it) }.forEach { Path p ->
        String rel = root.toPath().relativize(p).toString().replace('\\', '/')
        if (excluded.contains(rel)) return
        Path dest = appSrc.toPath().resolve(rel)
        Files.createDirectories(dest.parent)
        Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES)
        copied++
    }
}
say("sources: ${copied} files in target/app-src, ${excluded.size()} left out (build/excluded-sources.txt)")
File rDir = new File(target, "generated-sources/r")
File apk = new File(target, "resources.ap_")

// keep type "aar" but let Maven put the (swapped) file on class paths
def jarHandler = new DefaultArtifactHandler("aar")
jarHandler.extension = "aar"
jarHandler.language = "java"
jarHandler.addedToClasspath = true

def unzip = { File zip, File dest ->
    dest.mkdirs()
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            File out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath)) throw new IllegalStateException("bad entry " + e.name)
            if (e.directory) { out.mkdirs() }
            else {
                out.parentFile.mkdirs()
                zf.getInputStream(e).withCloseable { ins -> Files.copy(ins, out.toPath(), StandardCopyOption.REPLACE_EXISTING) }
            }
        }
    }
}

def libs = []
project.artifacts.each { a ->
    if (a.type != 'aar') return
    File src = a.file
    // when this script runs twice in one build (e.g. mvn test after a reactor pass), the file is already swapped
    if (src.name.startsWith('classes')) return
    File dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.version}")
    File stamp = new File(dir, ".extracted")
    if (!stamp.exists() || stamp.lastModified() < src.lastModified()) {
        dir.deleteDir()
        unzip(src, dir)
        stamp.text = src.path
    }
    File classesJar = new File(dir, "classes.jar")
    if (!classesJar.exists()) {
        // an AAR without code: give the class path an empty jar
        new java.util.zip.ZipOutputStream(new FileOutputStream(classesJar)).close()
    }
    File libsDir = new File(dir, "libs")
    def libJars = libsDir.isDirectory() ? libsDir.listFiles().findAll { it.name.endsWith('.jar') }.sort { it.name } : []
    if (libJars) {
        // one Artifact = one file: merge classes.jar and libs/*.jar (e.g. emoji2's repackaged.jar)
        File merged = new File(dir, "classes-merged.jar")
        if (!merged.exists() || merged.lastModified() < stamp.lastModified()) {
            def seen = new HashSet<String>()
            new java.util.zip.ZipOutputStream(new FileOutputStream(merged)).withCloseable { zos ->
                ([classesJar] + libJars).each { jf ->
                    new ZipFile(jf).withCloseable { zf ->
                        zf.entries().each { e ->
                            if (e.directory || !seen.add(e.name)) return
                            zos.putNextEntry(new java.util.zip.ZipEntry(e.name))
                            zf.getInputStream(e).withCloseable { zos << it }
                            zos.closeEntry()
                        }
                    }
                }
            }
        }
        classesJar = merged
    }
    a.file = classesJar
    a.artifactHandler = jarHandler
    String pkg = null
    File m = new File(dir, "AndroidManifest.xml")
    if (m.exists()) {
        def matcher = (m.text =~ /package\s*=\s*"([^"]+)"/)
        if (matcher.find()) pkg = matcher.group(1)
    }
    File res = new File(dir, "res")
    File rtxt = new File(dir, "R.txt")
    boolean hasRes = res.isDirectory() && res.list().length > 0
    boolean usesR = rtxt.exists() && rtxt.length() > 0
    libs << [artifact: a, dir: dir, pkg: pkg, res: res, hasRes: hasRes, usesR: usesR, scope: a.scope]
}
say("${libs.size()} AARs on the class path (${System.currentTimeMillis() - t0} ms)")

// ---- resources ----
// Library res dirs; aapt 10 (API 29 framework) cannot compile some newer constructs, so each
// library's res is copied through a filter into target/aar-res/<lib>/res.
File filteredRoot = new File(target, "aar-res")
// android: attributes known to the framework-res aapt links against (API 29 for Debian's).
// AndroidX resources also use newer ones (android:lStar = API 31, android:windowSplashScreen* =
// API 31, ...) that aapt 1 cannot resolve; those are rewritten by filterRes below.
Set<String> FRAMEWORK_ATTRS = new HashSet<>()
new ProcessBuilder([aapt, "dump", "resources", frameworkRes.path]).redirectErrorStream(true).start().inputStream.eachLine { String line ->
    def m = (line =~ /spec resource 0x01[0-9a-f]{6} android:attr\/(\w+)/)
    if (m.find()) FRAMEWORK_ATTRS << m.group(1)
}
if (FRAMEWORK_ATTRS.size() < 1000) throw new RuntimeException("could not read the attributes of ${frameworkRes}")
Set<String> DROPPED_ATTRS = new TreeSet<>()   // unknown android: attrs met in library resources
Set<String> MOVED_TO_APP = new TreeSet<>()   // android:X rewritten to app:X (the library declares attr X)
def filterRes = { Map lib ->
    File out = new File(filteredRoot, "${lib.artifact.groupId}/${lib.artifact.artifactId}/res")
    File stamp = new File(out.parentFile, ".filtered")
    String filterVersion = "5"   // bump when the filter below changes
    if (stamp.exists() && stamp.readLines()[0] == filterVersion &&
            stamp.lastModified() >= new File(lib.dir, ".extracted").lastModified()) {
        stamp.readLines().drop(1).each { String l -> if (l.startsWith("dropped ")) DROPPED_ATTRS << l.substring(8); if (l.startsWith("moved ")) MOVED_TO_APP << l.substring(6) }
        return out
    }
    out.deleteDir()
    def dropped = new TreeSet<String>(), moved = new TreeSet<String>()
    // app attributes this library declares (<attr name="lStar" format=...>): targets for android:X -> app:X
    def ownAttrs = new HashSet<String>()
    lib.res.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
        if (f.parentFile.name.startsWith("values") && f.name.endsWith(".xml")) {
            (f.getText("UTF-8") =~ /<attr\s+(?:format="[^"]*"\s+)?name="(\w+)"/).each { all, n -> ownAttrs << n }
        }
    }
    Path srcRoot = lib.res.toPath()
    Files.walk(srcRoot).forEach { Path p ->
        Path rel = srcRoot.relativize(p)
        Path dest = out.toPath().resolve(rel.toString())
        if (Files.isDirectory(p)) { Files.createDirectories(dest); return }
        String name = p.fileName.toString()
        if (!name.endsWith(".xml")) { Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING); return }
        String text = new String(Files.readAllBytes(p), "UTF-8")
        // aapt2-era shorthand that aapt 1 rejects ("Found tag id where item is expected")
        text = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        // aapt 1: 'Attribute "android:translationX" has already been defined' when a styleable
        // re-declares a framework attribute with a format
        text = text.replaceAll(/<attr format="[^"]*" name="(android:\w+)"/, '<attr name="$1"')
        text = text.replaceAll(/<attr name="(android:\w+)" format="[^"]*"/, '<attr name="$1"')
        // framework attributes newer than the framework-res aapt links against
        def used = new TreeSet<String>()
        (text =~ /android:(\w+)/).each { all, n -> used << n }
        used.findAll { !FRAMEWORK_ATTRS.contains(it) && !(it in ["attr", "style", "color", "drawable", "dimen", "string", "id", "integer", "anim", "animator", "interpolator", "layout", "bool", "array", "fraction", "mipmap", "raw", "xml", "font", "plurals", "transition", "menu"]) }.each { String attr ->
            // only touch real attribute usages: <item name="android:X">, <attr name="android:X"/>, android:X="..." and ?android:attr/X
            boolean isAttr = text =~ /name="android:${attr}"|android:${attr}\s*=\s*"|\?android:attr\/${attr}\b/
            if (!isAttr) return
            text = text.replaceAll(/<attr name="android:${attr}"\s*\/>/, "")   // styleables: R.java gets alias fields
            if (ownAttrs.contains(attr)) {
                // e.g. android:lStar -> app:lStar (androidx.core declares attr lStar and reads either)
                text = text.replaceAll(/<item name="android:${attr}">/, "<item name=\"${attr}\">")
                if (text =~ /android:${attr}\s*=\s*"/) {
                    text = text.replaceAll(/android:${attr}(\s*=\s*")/, "app:${attr}\$1")
                    if (!text.contains('xmlns:app=')) text = text.replaceFirst(/xmlns:android="/, 'xmlns:app="http://schemas.android.com/apk/res-auto" xmlns:android="')
                }
                moved << attr
            } else {
                // e.g. android:windowSplashScreenBackground (API 31) in core-splashscreen's values-v31
                text = text.replaceAll(/(?s)<item name="android:${attr}"[^>]*>.*?<\/item>/, "")
                text = text.replaceAll(/(?s)<item name="android:${attr}"[^>]*\/>/, "")
                text = text.replaceAll(/\s+android:${attr}\s*=\s*"[^"]*"/, "")
                dropped << attr
            }
        }
        Files.write(dest, text.getBytes("UTF-8"))
    }
    DROPPED_ATTRS.addAll(dropped); MOVED_TO_APP.addAll(moved)
    stamp.text = ([filterVersion] + dropped.collect { "dropped " + it } + moved.collect { "moved " + it }).join("\n")
    return out
}

// the old support library (pulled in by uCrop 2.2.0) declares the same attributes as AndroidX in other
// formats: its classes stay on the class path, its resources are left to AndroidX's
def resLibs = libs.findAll { it.hasRes && it.scope in ['compile', 'runtime', 'test'] && !(it.artifact.groupId in ['com.android.support', 'android.arch.lifecycle', 'android.arch.core']) }
def resDirs = resLibs.collect { filterRes(it) }
String appPkg = (manifest.text =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null }
// library packages that need an R class: those whose R.txt is not empty
def rLibs = libs.findAll { it.usesR && it.pkg && it.pkg != appPkg && it.scope in ['compile', 'runtime', 'test'] }

def cmd = [aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest.path, "-I", frameworkRes.path,
           "-S", appRes.path]
resDirs.each { cmd += ["-S", it.path] }
File assets = new File(project.basedir, "src/main/assets")
if (assets.isDirectory()) cmd += ["-A", assets.path]
cmd += ["-J", rDir.path, "-F", apk.path, "--output-text-symbols", target.path]
File cmdFile = new File(target, "aapt-command.txt")
// up-to-date check: same command, and no input newer than the last successful run
long newestInput = ([manifest] + [appRes] + [assets] + resDirs.collect { new File(it.parentFile, ".filtered") }).collect { File f ->
    f.isDirectory() ? (f.listFiles() ? Files.walk(f.toPath()).mapToLong { it.toFile().lastModified() }.max().orElse(0L) : f.lastModified()) : f.lastModified()
}.max()
File aaptStamp = new File(target, "aapt.stamp")
String cmdText = cmd.join(" \\\n  ")
if (aaptStamp.exists() && cmdFile.exists() && cmdFile.text == cmdText && aaptStamp.lastModified() >= newestInput && apk.exists() && rDir.isDirectory()) {
    say("aapt: up to date")
} else {
    rDir.deleteDir(); rDir.mkdirs()
    cmdFile.text = cmdText
    def t1 = System.currentTimeMillis()
    def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    String out = proc.inputStream.text
    int rc = proc.waitFor()
    new File(target, "aapt-output.txt").text = out
    if (rc != 0) {
        log.error(out.readLines().take(60).join("\n"))
        throw new RuntimeException("aapt failed (exit ${rc}); full output in target/aapt-output.txt, command in target/aapt-command.txt")
    }
    say("aapt: ${resDirs.size()} library res dirs, ${System.currentTimeMillis() - t1} ms")

    // Library R classes, like the Android Gradle plugin does: for each AAR package, the symbols of
    // its R.txt with the values of the app's R.txt (aapt --output-text-symbols). Much smaller than
    // aapt --extra-packages (which puts every symbol into every package: 107 MB of R.java for 75 packages).
    def t2 = System.currentTimeMillis()
    Map<String, String> appSyms = [:]          // "type name" -> value ("0x7f..." or "{ ... }" or index)
    Map<String, String> appKinds = [:]         // "type name" -> "int" | "int[]"
    new File(target, "R.txt").eachLine { String line ->
        def m = (line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/)
        if (m.find()) { appSyms["${m.group(2)} ${m.group(3)}"] = m.group(4); appKinds["${m.group(2)} ${m.group(3)}"] = m.group(1) }
    }
    Map<String, Set<String>> symsByPkg = new TreeMap<>()
    rLibs.each { lib ->
        def set = symsByPkg.computeIfAbsent(lib.pkg) { new TreeSet<String>() }
        new File(lib.dir, "R.txt").eachLine { String line ->
            def m = (line =~ /^(int(?:\[\])?) (\w+) (\w+) /)
            if (m.find()) set << "${m.group(2)} ${m.group(3)}".toString()
        }
    }
    int missing = 0
    def missingNames = new TreeSet<String>()
    symsByPkg.each { String pkg, Set<String> syms ->
        Map<String, List<String>> byType = new TreeMap<>()
        syms.each { String sym ->
            def (type, name) = sym.split(" ")
            String kind = appKinds[sym]
            String value = appSyms[sym]
            if (value == null && type == "styleable") {
                // X_android_lStar: the styleable entry was re-pointed to the library's own attr X_lStar
                def am = (name =~ /^(\w+)_android_(\w+)$/)
                if (am.find() && MOVED_TO_APP.contains(am.group(2))) {
                    value = appSyms["styleable ${am.group(1)}_${am.group(2)}"]; kind = "int"
                }
            }
            if (value == null) {
                missing++; missingNames << sym
                if (type == "styleable" && !name.contains("_")) { kind = "int[]"; value = "{ }" } else { kind = "int"; value = "0" }
            }
            String v = kind == "int[]" ? "{" + value.replaceAll(/^\{|\}$/, "").trim() + "}" : value
            byType.computeIfAbsent(type) { [] } << "        public static ${kind} ${name} = ${v};".toString()
        }
        File rOut = new File(rDir, pkg.replace('.', '/') + "/R.java")
        rOut.parentFile.mkdirs()
        rOut.withWriter("UTF-8") { w ->
            w << "/* generated by build/android.groovy from the library's R.txt and the app's R.txt */\n"
            w << "package ${pkg};\n\npublic final class R {\n    private R() {}\n"
            byType.each { type, lines ->
                w << "    public static final class ${type} {\n        private ${type}() {}\n"
                lines.each { w << it << "\n" }
                w << "    }\n"
            }
            w << "}\n"
        }
    }
    if (missing) log.warn("[android] ${missing} library R symbols have no resource in the apk (set to 0): ${missingNames.take(20)}")
    say("R classes for ${symsByPkg.size()} library packages (${System.currentTimeMillis() - t2} ms); android:${MOVED_TO_APP} -> app attrs; dropped: ${DROPPED_ATTRS}")
    aaptStamp.text = new Date().toString()
}

project.addCompileSourceRoot(rDir.path)
// the backend stand-in (stubs/server) runs in the tests and in ./run.sh: compiled with the tests
File serverSrc = new File(project.basedir, "stubs/server")
if (serverSrc.isDirectory()) project.addTestCompileSourceRoot(serverSrc.path)

// ---- Robolectric build-system API ----
File tc = new File(project.build.testOutputDirectory, "com/android/tools/test_config.properties")
tc.parentFile.mkdirs()
def props = new Properties()
props.setProperty("android_merged_manifest", manifest.absolutePath)
props.setProperty("android_resource_apk", apk.absolutePath)
props.setProperty("android_custom_package", appPkg)
tc.withOutputStream { props.store(it, "generated by build/android.groovy") }
say("done in ${System.currentTimeMillis() - t0} ms")
