// Maven initialize phase, via gmavenplus-plugin:execute (which has Maven resolve test scope first).
// 1. each resolved dependency of type aar: unpack to target/aar/, point the Maven artifact at its
//    classes.jar (rewritten to AndroidX if it still uses android.support) with a handler that is
//    added to class paths (kotlinc, javac, surefire); libs/*.jar become extra artifacts;
//    res/ is patched where aapt2 accepts what Debian's aapt (v1) rejects.
// 2. kotlin-android-extensions: undo its com.intellij relocation (kotlin-maven-plugin runs the
//    unshaded kotlin-compiler) and demote its "no longer supported" ERROR to a WARNING.
// 3. aapt: resources.ap_ for Robolectric, R.java for the app + extra app packages, R.txt; then an
//    R.java per AAR package with the symbols of its own R.txt, valued from the final R.txt.
// 4. com/android/tools/test_config.properties for Robolectric in target/test-classes.
import org.apache.maven.artifact.Artifact
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.*
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper
import java.security.MessageDigest
import java.util.zip.*

File base = project.basedir, target = new File(project.build.directory)
String appPackage = project.properties['android.package']
List<String> extra = (project.properties['android.extraRPackages'] ?: '').split(/[,:\s]+/).findAll { it && it != appPackage }
File frameworkRes = new File(project.properties['android.frameworkRes'])
File manifest = new File(base, 'src/main/AndroidManifest.xml'), appRes = new File(base, 'src/main/res'), assets = new File(base, 'src/main/assets')
File stubRes = new File(project.properties['android.stubRes'] ?: new File(base, 'stubs/res').path)
File rDir = new File(target, 'generated-sources/r'), apk = new File(target, 'robolectric/resources.ap_'), symbols = new File(target, 'robolectric/symbols')
String aapt = System.getenv('PATH').split(File.pathSeparator).collect { new File(it, 'aapt') }.find { it.canExecute() }?.path
if (!aapt || !frameworkRes.isFile()) fail("aapt or ${frameworkRes} missing: apt-get install -y aapt android-framework-res")

void fail(String msg) { throw new IllegalStateException('[android-prepare] ' + msg) }

void unzip(File zip, File into) {
    new ZipFile(zip).withCloseable { zf -> zf.entries().each { ZipEntry e ->
        File out = new File(into, e.name)
        if (e.directory || !out.canonicalPath.startsWith(into.canonicalPath)) return
        out.parentFile.mkdirs(); out.withOutputStream { os -> zf.getInputStream(e).withCloseable { os << it } }
    } }
}

/** Copies a jar through ASM (mapper: internal name -> new name or null; wrap: extra visitor). */
Set<String> remapJar(File inJar, File outJar, Closure<String> mapper, Closure<ClassVisitor> wrap = null) {
    Set<String> seen = new TreeSet<>()
    Remapper r = new Remapper() { @Override String map(String n) { String m = mapper(n); if (m && m != n) { seen << n; return m }; n } }
    File tmp = new File(outJar.path + '.tmp')
    new ZipFile(inJar).withCloseable { zf -> new ZipOutputStream(tmp.newOutputStream()).withCloseable { zos ->
        zf.entries().findAll { !it.directory }.each { ZipEntry e ->
            byte[] b = zf.getInputStream(e).bytes
            if (e.name.endsWith('.class')) {
                ClassWriter cw = new ClassWriter(0); ClassVisitor cv = new ClassRemapper(cw, r)
                new ClassReader(b).accept(wrap ? wrap(cv) : cv, 0); b = cw.toByteArray()
            }
            zos.putNextEntry(new ZipEntry(e.name)); zos.write(b); zos.closeEntry()
        } } }
    if (!tmp.renameTo(outJar)) fail("cannot write ${outJar}")
    return seen
}

/** android/support names the jar uses but does not define (androidx.core ships a few itself). */
Set<String> foreignSupportRefs(File jar) {
    Set<String> defined = [] as Set, used = new TreeSet<>()
    Remapper spy = new Remapper() { @Override String map(String n) { if (n.startsWith('android/support/')) used << n; n } }
    new ZipFile(jar).withCloseable { zf -> zf.entries().findAll { it.name.endsWith('.class') }.each { ZipEntry e ->
        defined << e.name[0..-7]   // a ClassWriter underneath so that method bodies are visited too
        new ClassReader(zf.getInputStream(e).bytes).accept(new ClassRemapper(new ClassWriter(0), spy), 0)
    } }
    return used - defined
}

// Support library -> AndroidX, enough for vlayout 1.3.0, rxbus 2.0.1 and SmartRefreshLayout 2.x
// (io.github.scwang90, all built on android.support). Longest key wins; a key ending in '/' maps a
// package, others a class and its inner classes. An unmatched name stops the build: add a line.
def jmap = ['android/support/annotation/': 'androidx/annotation/', 'android/support/v7/app/': 'androidx/appcompat/app/',
    'android/support/v7/widget/': 'androidx/appcompat/widget/', 'android/support/v7/util/': 'androidx/recyclerview/widget/',
    'android/support/v4/util/': 'androidx/core/util/', 'android/support/v4/view/': 'androidx/core/view/',
    'android/support/v4/app/': 'androidx/core/app/', 'android/support/v4/content/': 'androidx/core/content/',
    'android/support/v4/graphics/': 'androidx/core/graphics/', 'android/support/v4/widget/': 'androidx/core/widget/',
    'android/support/v4/view/ViewPager': 'androidx/viewpager/widget/ViewPager', 'android/support/v4/view/PagerAdapter': 'androidx/viewpager/widget/PagerAdapter',
    'android/support/v7/widget/helper/ItemTouchHelper': 'androidx/recyclerview/widget/ItemTouchHelper',
    'android/support/v4/widget/SwipeRefreshLayout': 'androidx/swiperefreshlayout/widget/SwipeRefreshLayout',
    'android/support/v4/widget/DrawerLayout': 'androidx/drawerlayout/widget/DrawerLayout',
    'android/support/v4/widget/ViewDragHelper': 'androidx/customview/widget/ViewDragHelper',
    'android/support/v4/content/LocalBroadcastManager': 'androidx/localbroadcastmanager/content/LocalBroadcastManager',
    'android/support/design/widget/CoordinatorLayout': 'androidx/coordinatorlayout/widget/CoordinatorLayout',
    'android/support/design/widget/AppBarLayout': 'com/google/android/material/appbar/AppBarLayout',
    'android/support/design/widget/TabLayout': 'com/google/android/material/tabs/TabLayout',
    'android/support/design/widget/BottomSheetBehavior': 'com/google/android/material/bottomsheet/BottomSheetBehavior']
['RecyclerView', 'LinearLayoutManager', 'GridLayoutManager', 'StaggeredGridLayoutManager', 'OrientationHelper', 'LinearSmoothScroller',
 'SimpleItemAnimator', 'DefaultItemAnimator', 'SnapHelper', 'LinearSnapHelper', 'PagerSnapHelper'].each {
    jmap["android/support/v7/widget/$it".toString()] = "androidx/recyclerview/widget/$it".toString() }
['ArrayMap', 'SimpleArrayMap', 'ArraySet', 'LruCache', 'SparseArrayCompat', 'LongSparseArray', 'CircularArray'].each {
    jmap["android/support/v4/util/$it".toString()] = "androidx/collection/$it".toString() }
['Fragment', 'FragmentActivity', 'FragmentManager', 'FragmentTransaction', 'FragmentPagerAdapter', 'FragmentStatePagerAdapter',
 'DialogFragment', 'ListFragment'].each { jmap["android/support/v4/app/$it".toString()] = "androidx/fragment/app/$it".toString() }
List<String> jkeys = jmap.keySet().sort { -it.length() }
Set<String> toJetify = [] as Set, unmapped = new TreeSet<>()
Closure<String> jetify = { String n ->
    if (!toJetify.contains(n)) return null
    String k = jkeys.find { n.startsWith(it) && (it.endsWith('/') || n.length() == it.length() || n.charAt(it.length()) == ('$' as char)) }
    if (!k) { unmapped << n; return null }
    jmap[k] + n.substring(k.length())
}

/** In the unpacked copy only: what aapt2 accepts and aapt v1 rejects. */
int patchResForAapt1(File res) {
    int n = 0
    res.eachFileRecurse { File f ->
        if (!f.name.endsWith('.xml')) return
        String t = f.getText('UTF-8'), o = t
        if (f.parentFile.name.startsWith('values')) {
            // <id name="x"/> (lifecycle 2.3, savedstate 1.1): "Found tag id where item is expected"
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*(\/>|>\s*<\/id>)/, '<item type="id" name="$1"/>')
            // framework attr given a format (constraintlayout 2.1): 'Attribute "android:translationX" has already been defined'
            t = t.replaceAll(/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/, '<attr name="$1"')
                 .replaceAll(/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"/, '<attr name="$1"')
        } else {
            // id declared further down the same layout (material 1.4): "No resource found ... '@id/...'"
            t = t.replace('"@id/', '"@+id/')
            // support-library views named in layouts (uCrop 2.2.0), as the classes were rewritten
            t = t.replace('android.support.v7.widget.Toolbar', 'androidx.appcompat.widget.Toolbar')
        }
        if (t != o) { f.write(t, 'UTF-8'); n++ }
    }
    return n
}

// ---------------------------------------------------------------- 1. AARs
def handler = new DefaultArtifactHandler('aar')
handler.extension = 'jar'; handler.language = 'java'; handler.addedToClasspath = true
List<File> libRes = []; Map<String, List<File>> libRTxt = [:]; Map<String, List<String>> jetified = [:]; List<Artifact> extraJars = []
// project.artifacts is depth-first in POM order: a library precedes its dependencies (aapt: first -S wins)
project.artifacts.findAll { it.type == 'aar' && it.file?.name?.endsWith('.aar') }.each { Artifact a ->
    File dir = new File(target, "aar/${a.groupId}/${a.artifactId}-${a.baseVersion}"), stamp = new File(dir, '.unpacked')
    String key = "${a.file.length()}:${a.file.lastModified()}"
    if (!stamp.isFile() || stamp.text != key) {
        dir.deleteDir(); dir.mkdirs(); unzip(a.file, dir)
        if (new File(dir, 'res').isDirectory() && patchResForAapt1(new File(dir, 'res'))) log.info("[android-prepare] ${a.artifactId}: res patched for aapt v1")
        stamp.text = key
    }
    File classes = new File(dir, 'classes.jar'), androidx = new File(dir, 'classes-androidx.jar'), scanned = new File(dir, '.scanned')
    if (classes.isFile()) {
        if (!scanned.isFile()) {
            toJetify.clear(); unmapped.clear(); toJetify.addAll(foreignSupportRefs(classes))
            if (toJetify) {
                Set<String> mapped = remapJar(classes, androidx, jetify)
                if (unmapped) { androidx.delete(); fail("${a}: no AndroidX mapping for ${unmapped}") }
                jetified[a.artifactId] = mapped.collect { jetify(it) }
                log.info("[android-prepare] jetified ${a.artifactId}: ${mapped.size()} support-library names")
            }
            scanned.text = toJetify.join('\n')
        }
        a.file = androidx.isFile() ? androidx : classes
        a.artifactHandler = handler
    }
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { File j ->
        def x = new DefaultArtifact(a.groupId, "${a.artifactId}-libs-${j.name}", a.version, a.scope, 'jar', null, handler)
        x.file = j; extraJars << x
    }
    if (new File(dir, 'res').listFiles()) libRes << new File(dir, 'res')
    File rTxt = new File(dir, 'R.txt')
    def pkg = (new File(dir, 'AndroidManifest.xml').getText('UTF-8') =~ /package\s*=\s*"([^"]+)"/)
    if (pkg.find() && rTxt.length() > 0) libRTxt.computeIfAbsent(pkg.group(1)) { [] } << rTxt
}
project.artifacts.addAll(extraJars)
if (jetified) {   // AndroidX names no jar on the class path defines: NoClassDefFoundError if that code runs
    Set<String> known = [] as Set
    project.artifacts.findAll { it.artifactHandler.addedToClasspath && it.file?.name?.endsWith('.jar') }.each { Artifact x ->
        new ZipFile(x.file).withCloseable { zf -> zf.entries().each { if (it.name.endsWith('.class')) known << it.name[0..-7] } } }
    jetified.each { lib, names -> def miss = names.findAll { !known.contains(it) }; if (miss) log.warn("[android-prepare] ${lib}: jetified names not on the class path: ${miss}") }
}

// ---------------------------------------------------------------- 2. synthetic views compiler plugin
URL kae = this.class.classLoader.getResource('META-INF/android-extensions-compiler.kotlin_module')
if (!kae) fail('kotlin-android-extensions must be a dependency of gmavenplus-plugin')
File kaeJar = new File(new URI(kae.toString().replaceFirst('^jar:', '').replaceFirst('!.*$', '')))
File kaeOut = new File(target, 'kotlin-plugins/kotlin-android-extensions-unshaded.jar')
if (!kaeOut.isFile() || kaeOut.lastModified() < kaeJar.lastModified()) {
    kaeOut.parentFile.mkdirs()
    boolean[] demoted = [false]
    Closure<ClassVisitor> demote = { ClassVisitor next -> new ClassVisitor(Opcodes.ASM9, next) {
        String owner
        @Override void visit(int v, int acc, String n, String s, String sup, String[] itf) { owner = n; super.visit(v, acc, n, s, sup, itf) }
        @Override MethodVisitor visitMethod(int acc, String n, String d, String s, String[] ex) {
            MethodVisitor mv = super.visitMethod(acc, n, d, s, ex)
            if (!owner.endsWith('synthetic/AndroidComponentRegistrar$Companion') || n != 'reportRemovedError') return mv
            new MethodVisitor(Opcodes.ASM9, mv) { @Override void visitFieldInsn(int op, String o, String f, String fd) {
                if (o.endsWith('/CompilerMessageSeverity') && f == 'ERROR') { f = 'WARNING'; demoted[0] = true }
                super.visitFieldInsn(op, o, f, fd) } }
        } } }
    String shaded = 'org/jetbrains/kotlin/com/intellij/'
    remapJar(kaeJar, kaeOut, { String n -> n.startsWith(shaded) ? n.substring('org/jetbrains/kotlin/'.length()) : null }, demote)
    if (!demoted[0]) log.warn('[android-prepare] kotlin-android-extensions: "no longer supported" error not found')
}

// ---------------------------------------------------------------- 3. aapt and R classes
List<String> cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest.path,
                    '-I', frameworkRes.path, '-S', appRes.path] + (stubRes.isDirectory() ? ['-S', stubRes.path] : []) + libRes.collectMany { ['-S', it.path] } +
                   (assets.isDirectory() ? ['-A', assets.path] : []) +
                   ['-J', rDir.path, '-F', apk.path, '--output-text-symbols', symbols.path] + (extra ? ['--extra-packages', extra.join(':')] : [])
MessageDigest md = MessageDigest.getInstance('SHA-256')     // skip when nothing aapt reads has changed
List<File> inputs = [manifest] + libRTxt.values().flatten()
[appRes, stubRes, assets].findAll { it.isDirectory() }.each { it.eachFileRecurse { if (it.isFile()) inputs << it } }
(cmd + inputs.collect { "${it.path}:${it.length()}:${it.lastModified()}" }).each { md.update("$it\n".getBytes('UTF-8')) }
String digest = md.digest().encodeHex().toString()
File aaptStamp = new File(target, 'robolectric/.aapt-inputs')
if (!(apk.isFile() && aaptStamp.isFile() && aaptStamp.text == digest)) {
    rDir.deleteDir(); rDir.mkdirs(); symbols.mkdirs()
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    String out = p.inputStream.getText('UTF-8')
    if (p.waitFor() != 0) { log.error(out); fail("aapt failed: ${cmd.join(' ')}") }
    def line = ~/^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    Map<String, List<String>> ids = [:]
    new File(symbols, 'R.txt').eachLine { def m = it =~ line; if (m.matches()) ids["${m.group(2)} ${m.group(3)}".toString()] = [m.group(1), m.group(4)] }
    int skipped = 0
    libRTxt.findAll { pkg, f -> pkg != appPackage && !extra.contains(pkg) }.each { String pkg, List<File> files ->
        Map<String, Map<String, List<String>>> byType = new TreeMap<>()
        files.each { it.eachLine { String l -> def m = l =~ line; if (!m.matches()) return
            def v = ids["${m.group(2)} ${m.group(3)}".toString()]
            if (v) byType.computeIfAbsent(m.group(2)) { new TreeMap<>() }[m.group(3)] = v else skipped++ } }  // symbols of libraries left out
        StringBuilder sb = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
        byType.each { type, fields -> sb << "  public static final class ${type} {\n"
            fields.each { name, v -> sb << "    public static final ${v[0]} ${name} = ${v[1]};\n" }; sb << "  }\n" }
        File rJava = new File(rDir, pkg.replace('.', '/') + '/R.java'); rJava.parentFile.mkdirs(); rJava.setText((sb << '}\n').toString(), 'UTF-8')
    }
    aaptStamp.text = digest
    log.info("[android-prepare] ${libRes.size()} AAR res dirs linked; R for ${1 + extra.size()} app + ${libRTxt.size()} library packages; ${skipped} R.txt symbols of absent libraries skipped")
}
project.addCompileSourceRoot(rDir.path)

// ---------------------------------------------------------------- 4. Robolectric (binary resources)
File cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = "android_merged_manifest=${manifest.absolutePath}\nandroid_resource_apk=${apk.absolutePath}\nandroid_custom_package=${appPackage}\n"
