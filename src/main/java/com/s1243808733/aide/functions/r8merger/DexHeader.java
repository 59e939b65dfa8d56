/*
 * Reads the first 225 bytes of a file, turns them into a hex string of two characters per byte,
 * and slices fixed ranges of that string into public header fields. Count fields end up as decimal
 * strings, offset fields and the header size stay hexadecimal with leading zeros stripped, and
 * magic, checksum, signature and endian tag stay as raw hex. All parsing happens in the
 * constructor, so the fields are filled once it returns.
 */
package com.s1243808733.aide.functions.r8merger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DexHeader
{
	public String magic;
	public String checksum;
	public String signature;
	public String fileSize;
	public String headerSize;
	public String endianTag;
	public String linkSize;
	public String linkOff;
	public String mapOff;
	public String stringIdsSize;
	public String stringIdsOff;
	public String typeIdsSize;
	public String typeIdsOff;
	public String protoIdsSize;
	public String protoIdsOff;
	public String fieldIdsSize;
	public String fieldIdsOff;
	public String methodIdsSize;
	public String methodIdsOff;
	public String classDefsSize;
	public String classDefsOff;
	public String dataSize;
	public String dataOff;
	private StringBuilder builder;
	public DexHeader(File f){
		try (FileInputStream fileInputStream = new FileInputStream(f))
		{
			builder = new StringBuilder();

			// Bytes not filled by a short read stay zero.
			byte[] bytes = new byte[225];
			fileInputStream.read(bytes);

			for (int i = 0; i < bytes.length; i++)
			{
				// Pads values below 0x10, e.g. 0x0a becomes "0a" rather than "a", so each
				// character position stays exactly twice the byte offset.
				if ((bytes[i] & 0xFF) < 0x10)
					builder.append("0");
				builder.append(Integer.toHexString(bytes[i] & 0xFF));
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// On a read error every field stays null.
			return;
		}
		magic = builder.substring(0,16);
		checksum = builder.substring(16,24);
		signature = builder.substring(24,64);
		// E.g. bytes 70 00 00 00 give "70000000", fixLength yields "70", and parsing that as hex
		// gives "112".
		fileSize = String.format("%d",Integer.parseInt(fixLength(builder.substring(64,72)),16));
		headerSize = fixLength(builder.substring(72,80));
		endianTag = builder.substring(80,88);
		linkSize = String.format("%d",Integer.parseInt(fixLength(builder.substring(88,96)),16));
		linkOff = fixLength(builder.substring(96,104));
		mapOff = fixLength(builder.substring(104,112));
		stringIdsSize = String.format("%d",Integer.parseInt(fixLength(builder.substring(112,120)),16));
		stringIdsOff = fixLength(builder.substring(120,128));
		typeIdsSize = String.format("%d",Integer.parseInt(fixLength(builder.substring(128,136)),16));
		typeIdsOff = fixLength(builder.substring(136,144));
		protoIdsSize = String.format("%d",Integer.parseInt(fixLength(builder.substring(144,152)),16));
		protoIdsOff = fixLength(builder.substring(152,160));
		fieldIdsSize = String.format("%d",Integer.parseInt(fixLength(builder.substring(160,168)),16));
		fieldIdsOff = fixLength(builder.substring(168,176));
		methodIdsSize = String.format("%d",Integer.parseInt(fixLength(builder.substring(176,184)),16));
		methodIdsOff = fixLength(builder.substring(184,192));
		classDefsSize = String.format("%d",Integer.parseInt(fixLength(builder.substring(192,200)),16));
		classDefsOff = fixLength(builder.substring(200,208));
		dataSize = String.format("%d",Integer.parseInt(fixLength(builder.substring(208,216)),16));
		dataOff = fixLength(builder.substring(216,224));
	}

	// The header stores numbers little-endian: turns the byte order around, e.g. "10010000"
	// (bytes 10 01 00 00) gives "110", and strips leading '0' characters, keeping at least one
	private String fixLength(String extInput)
	{
		StringBuilder sb= new StringBuilder();
		// Stepping back two characters at a time reverses the byte order without reversing the
		// digits within each byte.
		for (int i = extInput.length() - 2; i >= 0; i -= 2)
			sb.append(extInput, i, i + 2);
		// Stops at one character, so an all-zero value comes out as "0" and not as an empty
		// string.
		while(sb.length() > 1){
			if(sb.charAt(0) == '0'){
				sb.deleteCharAt(0);
			}else{
				break;
			}
		}
		return sb.toString();
	}
}
