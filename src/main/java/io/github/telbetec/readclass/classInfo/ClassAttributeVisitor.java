/*
 * Rebuilds Java-like source text for a compiled class from ASM's class events. visit records the
 * declaration, the member callbacks create field, method and annotation visitors kept in lists,
 * and visitInnerClass parses each direct inner class into a child visitor of this same type.
 * visitEnd joins annotations, declaration, fields, methods and inner class texts into valueString,
 * and the top visitor prepends the package line and sorted imports. All visitors in one tree share
 * the import map and name cache, which fill whenever convert turns a type name into source form.
 * The static helpers format constants, escape strings and shorten class names.
 */
package io.github.telbetec.readclass.classInfo;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import io.github.telbetec.readclass.classInfo.attribute.BaseAttribute;
import io.github.telbetec.readclass.classInfo.attribute.ClassAttribute;
import io.github.telbetec.readclass.classInfo.signature.ClassNameConvert;
import io.github.telbetec.readclass.classInfo.util.AccessFlags;
import io.github.telbetec.readclass.classInfo.util.MethodUtil;
import io.github.telbetec.readclass.classInfo.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import telbetec.org.objectweb.asm.ClassReader;
import telbetec.org.objectweb.asm.ClassVisitor;
import telbetec.org.objectweb.asm.Opcodes;

/**
 * 类属性推断整理
 *
 *  它持有ClassFile引用
 *    ClassAttributeVisitor可以加载内部类的class文件
 * */
public class ClassAttributeVisitor extends ClassVisitor implements BaseAttribute, ClassNameConvert {

	/**
	 * 类定义，注解对象，字段对象，方法对象
	 */
	protected ClassAttribute   classAttribute;
	/**
	 * These lists are created on first use; a null list means none were seen, and the matching
	 * print method then writes nothing.
	 */
	protected List<AnnotationAttributeVisitor> annotations;
	protected List<FieldAttributeVisitor>      fields;
	protected List<MethodAttributeVisitor>     methods;
	//当前类的所有内部类
	protected List<ClassAttributeVisitor>      innerClasses;

	//错误信息，输出在导入之后
	private StringBuilder mErrorInfo;

	//生成的类字符串
	private String valueString;

	//non-null 表示当前ClassAttributeVisitor是内部类类型
	protected final ClassAttributeVisitor external;

	/*********************转换公共信息*************************/

	//总class对象
	protected final ClassAttributeVisitor topClass;

	//存储类名转换信息
	private final Map<String, String> imports;
	/**
	 * Maps a descriptor to the full dotted name chosen for it, so later uses skip the checks;
	 * shared by the whole nested tree like imports.
	 */
	private final Map<String, String> simpleNames;

	//用于标记当前内部类的实际名称
	private final String innerClassName;
	//用于读取内部类class文件
	protected final ClassFile classFile;

	//当前对象类文件的缩进，该属性在外部类文件确定后也会影响内部类的缩进设置
	public final String currentIndent;

	//类属性中的所有标签  总集合
	protected AccessFlags accessFlags;
	//内部类的访问标志
	protected int innerClassAccess;
	//内部类的已添加集合||已创建过ClassAttributeVisitor的内部类
	protected Set<String> addedInnerClass;


	/**
	 * 缩进字符串
	 * */
	public static final String indentation = "\t";

	//创建顶层类属性ClassAttributeVisitor
	public ClassAttributeVisitor(ClassFile classFile) {
		// The top visitor owns both maps; inner visitors receive the same map objects, so every
		// import lands in the one header.
		super(Opcodes.ASM9);
		this.classFile = classFile;
		this.topClass = this;
		imports = new HashMap();
		simpleNames = new HashMap();
		external = null;
		currentIndent = indentation;
		innerClassName = null;
	}

	//创建内部类属性ClassAttributeVisitor
	protected ClassAttributeVisitor(ClassAttributeVisitor external, String innerClassName, int innerClassAccess) {
		// Inner visitors share the top visitor's maps and class file and indent one tab deeper: a
		// class nested twice uses three tabs.
		super(external.api);
		this.external = external;
		this.topClass = external.topClass;
		this.imports = external.imports;
		this.simpleNames = external.simpleNames;
		this.innerClassName = innerClassName;
		this.classFile = external.classFile;
		this.currentIndent = external.currentIndent + indentation;
		this.innerClassAccess = innerClassAccess;
	}

	public boolean isInner() {
		return external != null;
	}

	public ClassAttributeVisitor getExternal() {
		return external;
	}

	public ClassAttribute getAttribute() {
		return classAttribute;
	}

	public String getFullClassName() {
		return classAttribute.getFullClassName();
	}

	public String getSimpleClassName() {
		return classAttribute.getSimpleClassName();
	}

	/**
	 * @param version     版本
	 * @param access      the class's access flags
	 * @param name        表示当前类中的全限定名称
	 * @param signature   - 类的Signature属性，可能为null
	 * @param superName   - 父类
	 * @param interfaces - 实现的接口
	 */
	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		// For an inner class the flags from the outer class's InnerClasses entry replace the
		// header flags, since only those carry modifiers such as static, private or protected.
		if (isInner()) {
			access = innerClassAccess;
		}
		//类属性标签合集
		accessFlags = new AccessFlags(access);
		//ClassAttribute存储当前ClassAttributeVisitor的类定义数据
		classAttribute = new ClassAttribute(this, accessFlags, name, signature, superName, interfaces);
	}

	@Override
	public FieldAttributeVisitor visitField(
			// 获取字段的数字权限修饰
			int access,
			// 获取字段名称
			String name,

			/**
			 * 获取字段的类型
			 * int:I
			 * int[]: [I
			 * String: Ljava/lang/String;
			 * boolean：Z
			 * */
			String descriptor,

			/**
			 * 得到成员参数签名
			 * Ljava/util/ArrayList<Ljava/lang/String;>;
			 */
			String signature,

			/**
			 * 访问基本类型的字段的值
			 */
			Object value) {

		//创建字段对象
		FieldAttributeVisitor fieldVisitor = new FieldAttributeVisitor(this, access, name, descriptor, signature,
																	   value);
		if (fields == null) {
			fields = new ArrayList<>();
		}
		fields.add(fieldVisitor);
		return fieldVisitor;
	}

	@Override
	public MethodAttributeVisitor visitMethod(
			// 获取方法的权限
			int access,
			//方法名称
			String name,

			/**
			 * 方法描述符（参数与返回值类型）
			 */
			String descriptor,
			String signature,
			//方法抛出的异常
			String[] exceptions) {

		// 静态初始化块与Object的构造方法不显示
		if ("<clinit>".equals(name)) {
			// Returning null tells ASM to skip the method; static initializers and the Object
			// constructor are never listed.
			return null;
		} else if ("java/lang/Object".equals(getFullClassName()) && "<init>".equals(name)) {
			return null;
		}

		AccessFlags flags = new AccessFlags(access);
		// For enums, values(), valueOf(String) and private constructors are hidden; getClassType
		// relies on visit having run, which ASM always calls first.
		if (getClassType().isEnum()) {
			// 过滤枚举的隐式方法
			if ("values".equals(name) && descriptor.startsWith("()[L" + getFullClassName())) {
				return null;
				/**
				 * 过滤枚举的隐式方法
				 */
			} else if ("valueOf".equals(name) && descriptor.contains("(Ljava/lang/String;)L")) {
				return null;
			} else if (flags.isPrivate() && "<init>".equals(name)) {
				return null;
			}
		}
		/*
		 过滤泛型编译出的隐式方法
		 */
		if (flags.isSynthetic() && flags.isBridge()) {
			// Both flags are required, so synthetic methods that are not bridges are still listed.
			return null;
		}
		/**
		 * 过滤List...of方法
		 */
		else if (flags.isStatic()
				 && ("of".equals(name) || "copyOf".equals(name))
				 && ("java/util/Set".equals(getFullClassName()) || "java/util/List".equals(getFullClassName()))) {
			// Static of and copyOf methods are hidden only when this class is itself java.util.Set
			// or java.util.List.
			return null;
		}


		// 加载方法前
		if (methods == null) {
			methods = new ArrayList();
		}
		//创建方法对象
		MethodAttributeVisitor methodVisitor = new MethodAttributeVisitor(this, flags, name, descriptor, signature,
																		  exceptions);
		methods.add(methodVisitor);


		return methodVisitor;
	}

	@Override
	public AnnotationAttributeVisitor visitAnnotation(String descriptor, boolean visibleAtRuntime) {
		if (annotations == null) {
			annotations = new ArrayList<>();
		}
		AnnotationAttributeVisitor annotationAttribute = new AnnotationAttributeVisitor(this, descriptor);
		annotations.add(annotationAttribute);
		return annotationAttribute;
	}

	//加载内部类
	@Override
	public void visitInnerClass(String innerClassName, String outClassName, String innerName, int innerDescriptor) {
		if (innerClassName == null) {
			return;
		}

		//如果外部类名称不为null，并且为当前类的内部类
		if (outClassName != null && getFullClassName().equals(outClassName) &&
		!getFullClassName().equals(innerClassName)) {
			// The set lives on the top visitor, so an inner class reported at several nesting
			// levels is built only once in the whole tree.
			if (topClass.addedInnerClass == null) {
				topClass.addedInnerClass = new HashSet<>();
			}
			//内部类避免重复添加
			if (topClass.addedInnerClass.contains(innerClassName)) {
				return;
			}
			topClass.addedInnerClass.add(innerClassName);

			// Example: a/b/Outer$1 converts to a.b.Outer.1, leaving 1; a simple name starting with
			// a digit means an anonymous or local class, which is skipped.
			String simpleName = convertClassName(innerClassName);
			int index = simpleName.contains(".") ? simpleName.lastIndexOf('.') + 1 : 0;

			simpleName = simpleName.substring(index);
			// 不是标准Java类名不加载
			if (startsWithNumber(simpleName)) {

				return;
			}

			//读取内部类的class文件数据
			byte[] innerClassInfo = classFile.loadClassFileData(innerClassName);

			//如果类文件数据为null，直接返回
			if (innerClassInfo == null) {
				return;
			}

			// ClassReader reports inner classes before fields and methods, so this list is filled
			// before members convert their type names against it.
			if (this.innerClasses == null) {
				this.innerClasses = new ArrayList<>();
			}

			// The child is parsed at once; accept runs through the child's visitEnd, so its text
			// is complete before it is added, and its own inner classes are handled the same way
			// recursively.
			ClassAttributeVisitor innerClassAttr = new ClassAttributeVisitor(this, innerClassName, innerDescriptor);
			ClassReader classReader = new ClassReader(innerClassInfo);
			classReader.accept(innerClassAttr, ClassReader.EXPAND_FRAMES);

			innerClasses.add(innerClassAttr);

		}
	}


	@Override
	public void visitEnd() {
		// Body order is annotations, declaration, fields, methods, inner classes, then the closing
		// brace; an inner class writes its own lines at the enclosing class's indent.
		StringBuilder sb = new StringBuilder();
		/**
		 * 添加类可能会存在的注解
		 */
		printAnnotation(sb);

		// 假如是内部类，需要声明当前的缩进
		if (external != null) {
			//与方法同缩进
			sb.append(external.currentIndent);
		}

		/**
		 * 生成类声明attribute
		 */
		sb.append(classAttribute.toAttributeString());


		/**
		 * 迭代字段
		 */
		printField(sb);


		/**
		 * 迭代方法
		 */
		printMethod(sb);

		/**
		 * 迭代内部类
		 */
		printInnerClass(sb);

		sb.append("\n");
		// 假如是内部类，需要声明当前的缩进
		if (external != null) {
			//与方法同缩进
			sb.append(external.currentIndent);
		}
		sb.append("}\n");


		// 对于外部类
		if (isInner() == false) {
			/**
			 * 拼接出这个类需要的导入
			 */
			StringBuilder headerSb = new StringBuilder();

			// Only the top visitor adds the header: package line, imports sorted ignoring case,
			// then any stored error text. Imports are read here because every nested visitor has
			// already recorded its names in the shared map.
			String packageName = classAttribute.getPackageName();
			if (packageName != null && packageName.length() > 0) {
				headerSb.append("package ");
				headerSb.append(packageName);
				headerSb.append(";\n");
			}
			headerSb.append("\n");

			ArrayList<String> importLists = new ArrayList<>(imports.values());
			ClassAttributeVisitor.importSort(importLists);
			for (String fullName : importLists) {
				String importStr = "import " + fullName;
				importStr += ";";
				headerSb.append(importStr);
				headerSb.append("\n");
			}
			headerSb.append("\n");

			if (this.topClass.mErrorInfo != null) {
				headerSb.append(this.topClass.mErrorInfo);
			}
			headerSb.append(sb);
			sb = headerSb;
		}

		//最后输出
		this.valueString = sb.toString();
	}

	/**
	 * Empties the collected lists but keeps valueString, so getInfoValue still returns the built
	 * text afterwards.
	 */
	public void release() {
		if (annotations != null) {
			annotations.clear();
		}
		if (fields != null) {
			fields.clear();
		}
		if (methods != null) {
			methods.clear();
		}
		if (innerClasses != null) {
			innerClasses.clear();
		}
	}

	public void printAnnotation(StringBuilder sb) {
		if (annotations == null) {
			return;
		}

		for (BaseAttribute annotation : annotations) {
			if (external != null) {
				//与方法同缩进
				sb.append(external.currentIndent);
			}
			sb.append(annotation.getInfoValue());
			sb.append("\n");
		}
	}

	public void printField(StringBuilder sb) {

		if (fields == null) {
			return;
		}

		/**
		 * 如果是enum类，需要枚举常量打印
		 */
		if (classAttribute.getClassType() == ClassAttribute.ClassType.Enum) {

			//已打印的枚举常量数
			int enumFieldNum = 0;
			// Enum constants are printed first as a comma list and removed from fields, with i
			// stepped back after each removal, so the loop below prints only the other fields.
			// Example: constants A and B give a tab, A, a comma and newline, a tab, B and a
			// semicolon.
			for (int i = 0; i < fields.size(); i++) {
				FieldAttributeVisitor field = fields.get(i);

				if (field.isEnumField()) {
					//不是第一个枚举常量时添加逗号
					if (enumFieldNum != 0) {
						sb.append(",\n");
					}

					// 添加完枚举常量字段后，可以删除
					fields.remove(i);
					i--;

					sb.append(currentIndent);
					sb.append(field.name);

					enumFieldNum++;
				}
			}
			//没有枚举常量时只写缩进和分号
			if (enumFieldNum == 0) {
				// Even without constants the semicolon ends the empty constant list, which Java
				// requires before other enum members.
				sb.append(currentIndent);
			}
			sb.append(';');
		}

		for (int i = 0, size = fields.size(); i < size; i++) {
			String field = fields.get(i).getInfoValue();
			//存储字段信息的字符串如果为null，那么不打印
			if (field != null) {
				sb.append('\n');
				sb.append(currentIndent);
				sb.append(field);
			}
		}
	}

	public void printMethod(StringBuilder sb) {
		if (methods == null) {
			return;
		}
		// 排序方法
		Collections.sort(methods);

		ClassAttribute.ClassType classType = classAttribute.getClassType();
		boolean isAnnotation = classType == ClassAttribute.ClassType.Annotation;

		// The sort above reorders the list itself, so after this call methods keep the sorted
		// order.
		for (int i = 0, size = methods.size(); i < size; i++) {
			String method = methods.get(i).getInfoValue();
			//空值方法不打印
			if (method != null) {
				sb.append('\n');
				sb.append(currentIndent);
				sb.append(method);
			}
		}

	}


	public void printInnerClass(StringBuilder sb) {

		if (innerClasses == null) {
			return;
		}

		for (int i = 0, size = innerClasses.size(); i < size; i++) {
			ClassAttributeVisitor innerClass = innerClasses.get(i);

			// Each inner class text already carries its own indentation and closing brace from its
			// visitEnd.
			sb.append('\n');
			String classInfoValue = innerClass.getInfoValue();
			sb.append(classInfoValue);
		}

	}

	public static String modifiersToString(Set<String> modifierFlags) {
		StringBuilder sb = new StringBuilder();
		// Each flag is followed by a space in the set's iteration order, so {public, static} can
		// give "public static " and an empty set gives "".
		for (String flag : modifierFlags) {
			sb.append(flag);
			sb.append(" ");
		}
		return sb.toString();
	}

	//获取当前类型
	public ClassAttribute.ClassType getClassType() {
		return classAttribute.getClassType();
	}

	public static String convertClassName(String clsName) {
		// Example: Ljava/util/Map$Entry; gives java.util.Map.Entry; null returns null.
		if (clsName == null) {
			return null;
		}
		return compatibleClassName(clsName)
		// .
		.replace('/', '.')
		// $->.
		.replace('$', '.');
	}

	private static String compatibleClassName(String clsName) {
		if (clsName == null) {
			return null;
		}

		// Strips the L...; wrapper only when the name is longer than two characters; internal
		// names such as java/lang/String pass unchanged.
		int ret = 0;
		int len = clsName.length();
		if (len > 2) {
			if (clsName.charAt(0) == 'L' && clsName.charAt(len - 1) == ';') {
				ret = 1;
				len -= 1;
			}
			clsName = clsName.substring(ret, len);
		}
		return clsName;
	}


	public static String addConvertClassName(Map<String, String> imports, String clsName) {

		if (clsName == null) {
			return null;
		}
		// / -> .
		final String convert = compatibleClassName(clsName).replace('/', '.');

		// Example: java/util/Map$Entry gives toImport java.util.Map, fullName java.util.Map.Entry,
		// simpleName Map.Entry and key Map. If Map is unmapped or already maps to java.util.Map,
		// the import is kept and Map.Entry returned; if Map maps to another class,
		// java.util.Map.Entry is returned.
		int lastIndexOf = convert.lastIndexOf('.');
		String toImport = convert;
		String fullName = convert;
		String simpleName = convert;
		if (lastIndexOf > 0) {
			simpleName = convert.substring(lastIndexOf + 1);
		}
		String importKey = simpleName;
		// 内部类的toImport为最外层的声明类，而不是完整/包括类+方法
		if (convert.contains("$")) {

			//   外层类，没有最后.xxx
			toImport = convert.substring(0, convert.indexOf('$'));
			fullName = convert.replace('$', '.');
			simpleName = simpleName.replace('$', '.');

			int index = simpleName.indexOf('.');
			// 以最外层类的简单类名作为导入键
			importKey = simpleName.substring(0, index);
		}

		String fetch = imports.get(importKey);
		if (fetch == null) {
			// 添加对应imports数据
			imports.put(importKey, toImport);
		} else if (!fetch.equals(toImport)) {
			/**
			 * 相同简单类名导致重复import的，使用全名
			 */
			return fullName;
		}


		return simpleName;
	}

	public String convert(String descriptor) {
		return addConvertClassName(descriptor);
	}

	/**
	 * 将类名转换为源码中使用的名称
	 */
	private String addConvertClassName(String descriptor) {
		// Cache, keyword, length and inner-name checks run only when this class has inner classes;
		// otherwise the import map alone decides the name.
		if (innerClasses != null) {
			String simpleClassName = simpleNames.get(descriptor);
			if (simpleClassName != null) {
				return simpleClassName;
			}

			// Yields the outermost simple name: java/util/Map$Entry gives Map.
			simpleClassName = getSimpleName(descriptor);

			if (MethodUtil.isJavaKeyword(simpleClassName)) {
				// A keyword simple name falls back to the dotted full name, and this result is not
				// cached.
				simpleClassName = convertClassName(descriptor);
				return simpleClassName;
			}

			// 注意不能简单类名为1个字符
			if (simpleClassName.length() < 2) {
				simpleClassName = convertClassName(descriptor);
				// 保存下该类的全名
				simpleNames.put(descriptor, simpleClassName);

				return simpleClassName;
			}

			/**
			 * 与直系内部类的简单类名相同时使用全名
			 */
			for (ClassAttributeVisitor inner : innerClasses) {
				// A simple name equal to a direct inner class's name would refer to that inner
				// class in source, so the full name is used and cached instead.
				if (inner.getSimpleClassName().equals(simpleClassName)) {
					// 使用类全名
					simpleClassName = convertClassName(descriptor);
					// 缓存类全名
					simpleNames.put(descriptor, simpleClassName);
					return simpleClassName;
				}
			}
			/**
			 * 没有匹配到则直接添加到import
			 */

		}
		//会根据不同类名缓存简单类名
		return addConvertClassName(imports, descriptor);

	}

	//获取简单类名
	private String getSimpleName(String clsName) {
		// / -> .
		final String convert = compatibleClassName(clsName).replace('/', '.');

		// lastIndexOf > 0 requires a package; a name without one is returned whole, $ included.
		int lastIndexOf = convert.lastIndexOf('.');
		if (lastIndexOf > 0) {
			// $
			int dollarIndex = convert.lastIndexOf("$");
			// 可能需要截取
			dollarIndex = dollarIndex > 0 ? dollarIndex : convert.length();
			return convert.substring(lastIndexOf + 1, dollarIndex);
		}
		return convert;
	}

	@Override
	public String getInfoValue() {
		return valueString;
	}
	public static boolean startsWithNumber(String target) {
		if ( target!= null && target.length() > 0) {
			// Subtracting '0' maps digits to 0..9, and any other first character falls outside
			// that range; null or empty gives false.
			int i = target.charAt(0) - '0';
			return i >= 0 && i <= 9;
		}
		return false;
	}

	public static void importSort(List<String> imports) {
		Collections.sort(imports, new StringCaseComparator());
	}

	/**
	 * 获取基本类型的常量字符串
	 */
	public static String parserBasicValue(Object value, boolean isSingleValue) {
		if (value == null) {
			return null;
		}

		if (value instanceof Number) {
			StringBuilder sb = new StringBuilder();
			// Infinity and -Infinity are written without a suffix; other longs, doubles and floats
			// get L, d or f, for example 5L.
			if (value.toString().contains("Infinity")) {
				sb.append(value);
			} else if (value instanceof Long) {
				sb.append(value + "L");
			} else if (value instanceof Double) {
				sb.append(value + "d");
			} else if (value instanceof Float) {
				sb.append(value + "f");
			} else if (value instanceof Integer) {
				int result = (Integer) value;
				if (result < 0) {
					sb.append('-');
					result = -result;
				}
				sb.append("0x" + Integer.toHexString(result));

				sb.append(" /*" + value + "*/");
			} else {
				sb.append(value);
			}
			return sb.toString();
		} else if (value instanceof Character) {
			StringBuilder sb = new StringBuilder("'");
			int charValue = ((Character) value).charValue();
			if (charValue == '\n') {
				sb.append("\\n");
			} else if (charValue == '\'') {
				sb.append("\\'");
			} else {
				sb.append(StringToUnicode(String.valueOf(value)));
			}
			sb.append("'");
			return sb.toString();
		} else if (value instanceof String) {

			// With isSingleValue false the text "null" counts as absent and yields null; a single
			// value keeps it as a quoted literal.
			if (isSingleValue == false && (value == null || "null".equals(value))) {
				return null;
			}

			return "\"" + StringToUnicode((String) value) + "\"";
		}

		return parserBasicArrayValue(value);
	}

	private static String parserBasicArrayValue(Object value) {
		// When Util.basicTypes gives an Object[], its elements are joined as {a,b} through
		// String.valueOf; any other result falls back to String.valueOf of the original value.
		Object converted = Util.basicTypes(value);
		if (converted instanceof Object[]) {
			Object[] array = (Object[]) converted;
			int len = array.length;
			StringBuilder builder = new StringBuilder("{");
			for (int j = 0; j < len; j++) {
				if (j != 0) {
					builder.append(',');
				}
				builder.append(String.valueOf(array[j]));
			}
			return builder.append('}').toString();
		}

		return String.valueOf(value);

	}


	//是否为字母+数字+中文
	public static boolean isLetterDigitOrChinese(String str) {
		String regex = "^[\u4e00-\u9fa5-\\x20-\\x7e]+$";
		return str.matches(regex);

	}

	public static String StringToUnicode(String str) {
		// 正则表达式; the quote and the backslash are left out, they are escaped below
		String regex = "^[\u4e00-\u9fa5-\\x20-\\x21\\x23-\\x5b\\x5d-\\x7e]";
		// matches needs the whole string to fit, and the pattern takes one character, so this
		// early return covers only a single allowed character; longer strings go through the loop.
		if (str.matches(regex)) {
			return str;
		}
		StringBuilder builder = new StringBuilder();

		String[] split = str.split("");
		for (int index = 0; index < split.length; index++) {
			String unit = split[index];

			if ("\"".equals(unit) || "\\".equals(unit)) {
				builder.append("\\");
				builder.append(unit);
			} else if ("\n".equals(unit)) {
				builder.append("\\n");
			} else if ("\r".equals(unit)) {
				builder.append("\\r");
			} else if (unit.matches(regex)) {
				builder.append(unit);
			}
			else {

				char[] chars = unit.toCharArray();

				for (char chr : chars) {
					// 转换成16进制
					builder.append(String.format("\\u%04x", (int) chr));
				}
			}
		}
		return builder.toString();
	}

	@SynthesizedClassV2(apiLevel = -2, kind = 28, versionHash = "3f190e5f9a80d0f7670193e4f99ebcadd7b320b2de7ca36da081fdb272840838")
	public static final class NullChecks {

		public static boolean isNull(Object obj) {
			return obj == null;
		}

		public static boolean nonNull(Object obj) {
			return obj != null;
		}
	}
}
