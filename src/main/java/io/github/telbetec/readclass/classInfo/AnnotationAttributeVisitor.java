/*
 * Turns one annotation, or one array value inside an annotation, into Java source text as ASM
 * reports it. visit and visitEnum store each plain value as a finished string, while
 * visitAnnotation and visitArray return child visitors of this same type and keep them. visitEnd
 * joins the plain values first and the child texts after them into valueString, which getInfoValue
 * returns. Type names go through the shared ClassAttributeVisitor, which also records the imports
 * they need.
 */
package io.github.telbetec.readclass.classInfo;

import io.github.telbetec.readclass.classInfo.attribute.BaseAttribute;

import java.util.ArrayList;
import java.util.List;

import telbetec.org.objectweb.asm.AnnotationVisitor;
import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.Type;

/**
 * 用于解析注解信息
 *  对象的注解
 *  字段属性和方法属性
 */
public class AnnotationAttributeVisitor extends AnnotationVisitor implements BaseAttribute {

	/**
	 * 注解描述符
	 *  如果是数组则为null
	 *  如果是注解，则为className
	 * */
	protected String descriptor;


	/**
	 * 注解生成的字符串
	 * */
	protected String valueString;

	/**
	 * 主动添加的Values
	 *  接纳由visitAnnotation visitArray 传递过来的arrayValue
	 * */
	protected List<BaseAttribute> mActiveAddValues;

	/**
	 * 被动添加的Values
	 * 被动接纳visit visitEnum的各种值
	 * */
	protected List<String> mPassiveAddValues;

	/**
	 * Converts descriptors to source names and records imports; every nested visitor created from
	 * this one gets the same instance.
	 */
	protected ClassAttributeVisitor classInfoVisitor;

	/**
	 * Name of the element this value is assigned to; null for a top-level annotation and for
	 * values ASM reports inside an array, where no name is given.
	 */
	protected String valueName;

	public AnnotationAttributeVisitor(ClassAttributeVisitor classInfoVisitor, String descriptor) {
		super(Opcodes.ASM8);
		this.classInfoVisitor = classInfoVisitor;
		this.descriptor = descriptor;
	}


	/**
	 * 嵌套注解或数组值
	 */
	public AnnotationAttributeVisitor(ClassAttributeVisitor classInfoVisitor,String valueName, String descriptor) {
		this(classInfoVisitor, descriptor);
		this.valueName = valueName;
	}


	/**
	 * 注解单个元素
	 *  name = value
	 * 以Type类型为值的，转换为 xxx.class
	 */
	@Override
	public void visit(String name, Object value) {

		// 创建
		createPassiveAddValues();

		// 单个元素字符串
		StringBuilder sb = new StringBuilder();

		// Array elements arrive with a null name, so only the value is written.
		if (name != null) {
			sb.append(name).append('=');
		}


		// A class-valued element such as Ljava/lang/String; becomes String.class, or uses the full
		// name when the simple name clashes with an existing import.
		if (value instanceof Type) {

			Type type = (Type) value;
			String classValue = classInfoVisitor.convert(type.getDescriptor());
			//需要转换成java类型，所以转换
			classValue += ".class";

			System.out.print(name);
			System.out.print(" -> ");
			System.out.println(classValue);
			sb.append(classValue);
			mPassiveAddValues.add(sb.toString());
			return;
		}
		// 基本类型处理
		String basicValue = ClassAttributeVisitor.parserBasicValue(value, true);
		sb.append(basicValue);
		mPassiveAddValues.add(sb.toString());
	}

	@Override
	public void visitEnum(String name, String descriptor, String value) {
		createPassiveAddValues();
		//enum名称
		String enumName = classInfoVisitor.convert(descriptor);

		StringBuilder sb = new StringBuilder();

		// value属性省略属性名
		if (name != null && !name.equals("value")) {
			sb.append(name);
			sb.append("=");
		}

		sb.append(enumName).append('.').append(value);
		mPassiveAddValues.add(sb.toString());
	}

	protected void createPassiveAddValues() {
		if (mPassiveAddValues != null) {
			return;
		}
		mPassiveAddValues = new ArrayList<String>();
	}

	@Override
	public AnnotationVisitor visitAnnotation(String name, String descriptor) {
		// ASM runs the nested visitor through its own visitEnd before this one's visitEnd, so the
		// child's text is ready when it is joined.
		createActiveAddValues();
		AnnotationAttributeVisitor annotationAttributeVisitor = new AnnotationAttributeVisitor(classInfoVisitor,
				name, descriptor);
		mActiveAddValues.add(annotationAttributeVisitor);
		return annotationAttributeVisitor;
	}

	@Override
	public AnnotationVisitor visitArray(String name) {
		createActiveAddValues();
		// A null descriptor marks the child as an array, so its visitEnd wraps values in braces
		// rather than parentheses.
		AnnotationAttributeVisitor arrayValue = new AnnotationAttributeVisitor(classInfoVisitor, name, null);
		mActiveAddValues.add(arrayValue);
		return arrayValue;
	}

	protected void createActiveAddValues() {
		if (mActiveAddValues != null) {
			return;
		}
		mActiveAddValues = new ArrayList<>();
	}

	@Override
	public String getInfoValue() {
		return valueString;
	}

	@Override
	public void visitEnd() {
		StringBuilder sb = new StringBuilder();


		if (valueName != null) {
			sb.append(valueName).append("=");
		}

		if (descriptor != null) {
			sb.append('@').append(classInfoVisitor.convert(descriptor));
		}

		/**
		 * 记录是否写入了左括号
		 */
		int valueCount = 0;

		/**
		 * 存在被动添加的值
		 */
		if (mPassiveAddValues != null) {
			// valueCount records that an opening bracket was written; a nameless array value
			// without a descriptor opens none, so its values join bare into the parent's list.
			if (descriptor != null) {
				sb.append("(");
				valueCount++;
			} else if (valueName != null) {
				sb.append("{");
				valueCount++;
			} else {
				/**
				 * isAnonymousVarArgs
				 */
			}

			int size = mPassiveAddValues.size();
			for (int i = 0; i < size; i++) {
				if (i != 0) {
					sb.append(',');
				}
				String addValue = mPassiveAddValues.get(i);
				sb.append(addValue);
			}
		}


		/**
		 * 处理主动添加的值
		 */
		if (mActiveAddValues != null) {
			// 处理逗号
			if (valueCount > 0) {
				/**
				 * 有被动添加值，那么主动添加值就很简单了
				 */
				sb.append(',');
			}
			/**
			 * 逗号后
			 */
			else {
				// 怎么包裹呢？
				// 数组
				if (descriptor != null) {
					sb.append('(');
				} else {
					sb.append('{');
				}
				valueCount++;
			}

			int size = mActiveAddValues.size();
			// 处理综合注解值
			for (int i = 0; i < size; i++) {
				String infoValue = mActiveAddValues.get(i).getInfoValue();

				// 没有数据就不写入
				if (infoValue == null) {
					// A child whose text is null is skipped, but the comma test uses the index
					// rather than the number already written.
					continue;
				}
				if (i != 0) {
					sb.append(',');
				}
				sb.append(infoValue);
			}
		}

		/**
		 * 存在值时需要括号包裹
		 */
		if (valueCount > 0) {
			if (descriptor != null) {
				sb.append(')');
			} else {
				sb.append('}');
			}
		} else if (descriptor == null && valueName != null) {
			// An empty array still needs its braces.
			sb.append("{}");
		}

		/**
		 * 这里也可能产生空值
		 */
		this.valueString = sb.toString();
	}


}
