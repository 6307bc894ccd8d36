/*
 * Walks an H.264 sequence parameter set bit by bit to derive the coded picture width and height.
 * It uses readBits for fixed-width fields and readUe/readSe for Exp-Golomb codes. parseSpsToLog
 * does the walk while openLog and writeLogEntry append each field to a text file, then closeLog
 * flushes it; parseSpsDimensions does the same walk silently and stores the result for getWidth
 * and getHeight. The Exp-Golomb readers leave their end position in the static bitPosition, so
 * after each such read the caller copies bitPosition back into its own cursor, or passes -1 to
 * continue from it. All state is static and shared by every caller, so one parse must finish
 * before another starts using bitPosition, width, height or logStream.
 */
package melrarix.hyperplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class H264SpsParser {
	/**
	 * Bit offset just past the last Exp-Golomb code read by readUe; readUe starts from here when
	 * given -1, and the parse methods copy it into spsPos after each such read.
	 */
	private static int bitPosition = 0;
	/**
	 * Results of the last parseSpsDimensions call, already raised to at least 320 by 180; both
	 * stay 0 until the first parse.
	 */
	private static int width = 0;
	private static int height = 0;
	/**
	 * Single append stream shared by openLog, writeLogEntry and closeLog; writeLogEntry does
	 * nothing while it is null.
	 */
	private static FileOutputStream logStream = null;

	/**
	 * Reads n bits most-significant-first starting at bit offset position and returns them as a
	 * number; the position here is a copy, so the caller advances its own cursor. Bits past the
	 * end of buffer read as 0. Example: buffer {0xB0}, n=3, position 0 reads 1,0,1 and returns 5.
	 * Above 15 bits the top bit lands in the short's sign bit and the result turns negative.
	 */
	public static short readBits(int n, byte[] buffer, int position) {
		int i = 0;
		int r = 0;
		while (i < n) {
			r <<= 1;
			// Byte index is position/8, and the mask 0x80 >> (position%8) picks the bit inside
			// that byte, counting from the high end.
			if (position / 8 < buffer.length
					&& (buffer[position / 8] & (0x80 >> (position % 8))) != 0) {
				r++;
				r = (short) r;
			}
			position++;
			i++;
		}
		return (short) r;
	}

	/**
	 * Decodes one unsigned Exp-Golomb code: counts leading zero bits up to the first 1, then reads
	 * that many more bits as a suffix and returns 2^zeros - 1 + suffix. Example: bits 00111 give 2
	 * zeros and suffix 11 = 3, so the result is 6 and bitPosition ends 5 bits after the start; a
	 * lone 1 gives 0 and advances 1 bit. The end position is always stored in bitPosition.
	 */
	public static short readUe(byte[] buffer, int startBitPosition) {
		// Starts at -1 because the loop also counts the terminating 1 bit.
		int zeroNum = -1;
		int position = startBitPosition;

		// -1 means continue from where the previous readUe stopped.
		if (startBitPosition == -1)
			position = bitPosition;

		int b = 0;
		// Stops at the first 1 bit or at the end of the buffer, whichever comes first.
		while (b != 1 && position < buffer.length * 8) {
			b = readBits(1, buffer, position);
			zeroNum++;
			position++;
		}
		// The sum is cast to short, so codes larger than the short range wrap.
		short r = (short) (Math.pow(2, zeroNum) - 1 + readBits(zeroNum,
				buffer, position));
		position += zeroNum;
		bitPosition = position;
		return r;
	}

	/**
	 * The field keeps its reference after closing, so openLog must run again before further
	 * entries are written.
	 */
	public static void closeLog() {
		if (logStream != null) {
			try {
				logStream.flush();
				logStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads profile_idc from bit 0, so sps_buffer must begin at that byte. Appends each field as a
	 * tab-separated line to logPath under a timestamp header, followed by the computed width_pixel
	 * and height_pixel. Unlike parseSpsDimensions it applies no minimum size and leaves width and
	 * height untouched. The log is opened at the start and closed at the end of each call.
	 */
	public static void parseSpsToLog(int channelIdx, byte[] sps_buffer,
			String logPath) {
		int spsPos = 0;
		int seq_scaling_matrix_present_flag = 0;
		short profile_idc = 0;
		short constraint_set0_flag = 0;
		short constraint_set1_flag = 0;
		short constraint_set2_flag = 0;
		short constraint_set3_flag = 0;
		short reserved_zero_4bits = 0;
		short level_idc = 0;
		short seq_parameter_set_id = 0;
		// 未给出时默认为1 (4:2:0)
		short chroma_format_idc = 1;
		short residual_colour_transform_flag = 0;
		short bit_depth_luma_minus8 = 0;
		short bit_depth_chroma_minus8 = 0;
		short qpprime_y_zero_transform_bypass_flag = 0;
		short log2_max_frame_num_minus4 = 0;
		short pic_order_cnt_type = 0;
		short log2_max_pic_order_cnt_lsb_minus4 = 0;
		short delta_pic_order_always_zero_flag = 0;
		int offset_for_non_ref_pic = 0;
		int offset_for_top_to_bottom_field = 0;
		short num_ref_frames_in_pic_order_cnt_cycle = 0;
		int[] offset_for_ref_frame = null;
		short num_ref_frames = 0;
		short gaps_in_frame_num_value_allowed_flag = 0;

		// Opened before the first read so that every writeLogEntry below has a stream.
		openLog(logPath, channelIdx);
		profile_idc = readBits(8, sps_buffer, spsPos);
		writeLogEntry("profile_idc", profile_idc);
		spsPos += 8;
		constraint_set0_flag = readBits(1, sps_buffer, spsPos);
		writeLogEntry("constraint_set0_flag", constraint_set0_flag);
		spsPos++;
		constraint_set1_flag = readBits(1, sps_buffer, spsPos);
		writeLogEntry("constraint_set1_flag", constraint_set1_flag);
		spsPos++;
		constraint_set2_flag = readBits(1, sps_buffer, spsPos);
		writeLogEntry("constraint_set2_flag", constraint_set2_flag);
		spsPos++;
		constraint_set3_flag = readBits(1, sps_buffer, spsPos);
		writeLogEntry("constraint_set3_flag", constraint_set3_flag);
		spsPos++;
		// Read only to move the cursor past these bits; it is not logged.
		reserved_zero_4bits = readBits(4, sps_buffer, spsPos);
		spsPos += 4;
		level_idc = readBits(8, sps_buffer, spsPos);
		writeLogEntry("level_idc", level_idc);
		spsPos += 8;
		// From here on fields are variable length, so spsPos is resynced from bitPosition after
		// each Exp-Golomb read.
		seq_parameter_set_id = readUe(sps_buffer, spsPos);
		writeLogEntry("seq_parameter_set_id", seq_parameter_set_id);
		spsPos = bitPosition;
		// Only these profile_idc values carry chroma_format_idc, bit depths and scaling matrices
		// in this layout; for other profiles chroma_format_idc keeps its default of 1.
		if (profile_idc == 100 || profile_idc == 110 || profile_idc == 122
				|| profile_idc == 144) {
			chroma_format_idc = readUe(sps_buffer, -1);
			writeLogEntry("chroma_format_idc", chroma_format_idc);
			spsPos = bitPosition;
			// The extra one-bit flag exists only when chroma_format_idc is 3.
			if (chroma_format_idc == 3) {
				residual_colour_transform_flag = readBits(1, sps_buffer,
						spsPos);
				writeLogEntry("residual_colour_transform_flag",
						residual_colour_transform_flag);
				spsPos++;
			}
			// Starts at spsPos, which already includes the optional flag above, and the chroma bit
			// depth then continues from bitPosition via -1.
			bit_depth_luma_minus8 = readUe(sps_buffer, spsPos);
			writeLogEntry("bit_depth_luma_minus8", bit_depth_luma_minus8);
			bit_depth_chroma_minus8 = readUe(sps_buffer, -1);
			writeLogEntry("bit_depth_chroma_minus8", bit_depth_chroma_minus8);
			spsPos = bitPosition;
			qpprime_y_zero_transform_bypass_flag = readBits(1, sps_buffer,
					spsPos);
			writeLogEntry("qpprime_y_zero_transform_bypass_flag",
					qpprime_y_zero_transform_bypass_flag);
			spsPos++;
			seq_scaling_matrix_present_flag = readBits(1, sps_buffer, spsPos);
			writeLogEntry("seq_scaling_matrix_present_flag",
					seq_scaling_matrix_present_flag);
			spsPos++;

			// Sized for the largest case of 12 lists; only the first limit entries are filled.
			int[] seq_scaling_list_present_flag = new int[12];
			if (seq_scaling_matrix_present_flag != 0) {
				// Eight scaling lists unless chroma_format_idc is 3, which adds four more.
				int limit = chroma_format_idc != 3 ? 8 : 12;
				for (int i = 0; i < limit; i++) {
					seq_scaling_list_present_flag[i] = readBits(1, sps_buffer,
							spsPos);
					writeLogEntry("seq_scaling_list_present_flag[" + i
							+ "]", seq_scaling_list_present_flag[i]);
					spsPos++;
					if (seq_scaling_list_present_flag[i] == 1) {
						// The first six lists hold 16 coefficients and the rest 64.
						int n = i < 6 ? 16 : 64;
						int lastScale = 8;
						int nextScale = 8;
						// Coefficients are not stored; the loop only consumes delta_scale codes to
						// advance the cursor. Once nextScale becomes 0 no further bits are read,
						// and the remaining entries repeat lastScale. Example: lastScale 8 and
						// delta_scale -8 give (8-8+256)%256 = 0, ending the reads for that list.
						for (int j = 0; j < n; j++) {
							if (nextScale != 0) {
								int delta_scale = readSe(sps_buffer, spsPos);
								spsPos = bitPosition;
								// Adding 256 before the modulo keeps negative sums in 0..255; for
								// example, lastScale 8 with delta -20 gives 244.
								nextScale = (lastScale + delta_scale + 256) % 256;
							}
							lastScale = nextScale == 0 ? lastScale : nextScale;
						}
					}
				}
			}
		}
		// Runs for every profile: spsPos points either just past seq_parameter_set_id or just past
		// the scaling data.
		log2_max_frame_num_minus4 = readUe(sps_buffer, spsPos);
		writeLogEntry("log2_max_frame_num_minus4", log2_max_frame_num_minus4);
		pic_order_cnt_type = readUe(sps_buffer, -1);
		writeLogEntry("pic_order_cnt_type", pic_order_cnt_type);
		spsPos = bitPosition;
		// pic_order_cnt_type 0 adds one field, type 1 adds a variable-length list, and any other
		// value adds nothing.
		if (pic_order_cnt_type == 0) {
			log2_max_pic_order_cnt_lsb_minus4 = readUe(sps_buffer, spsPos);
			writeLogEntry("log2_max_pic_order_cnt_lsb_minus4",
					log2_max_pic_order_cnt_lsb_minus4);
			spsPos = bitPosition;
		} else if (pic_order_cnt_type == 1) {
			delta_pic_order_always_zero_flag = readBits(1, sps_buffer, spsPos);
			writeLogEntry("delta_pic_order_always_zero_flag",
					delta_pic_order_always_zero_flag);
			spsPos++;
			offset_for_non_ref_pic = readSe(sps_buffer, spsPos);
			writeLogEntry("offset_for_non_ref_pic", offset_for_non_ref_pic);
			// Passing bitPosition continues directly after offset_for_non_ref_pic, the same as
			// passing -1.
			offset_for_top_to_bottom_field = readSe(sps_buffer, bitPosition);
			writeLogEntry("offset_for_top_to_bottom_field",
					offset_for_top_to_bottom_field);
			num_ref_frames_in_pic_order_cnt_cycle = readUe(sps_buffer,
					bitPosition);
			writeLogEntry("num_ref_frames_in_pic_order_cnt_cycle",
					num_ref_frames_in_pic_order_cnt_cycle);
			spsPos = bitPosition;
			// Math.max keeps a negative count from a wrapped short out of the array size; the loop
			// then runs zero times.
			offset_for_ref_frame = new int[Math.max(0,
					num_ref_frames_in_pic_order_cnt_cycle)];
			for (int i = 0; i < num_ref_frames_in_pic_order_cnt_cycle; i++) {
				offset_for_ref_frame[i] = readSe(sps_buffer, spsPos);
				spsPos = bitPosition;
				writeLogEntry("offset_for_ref_frame[" + i + "]",
						offset_for_ref_frame[i]);

			}
			spsPos = bitPosition;
		}
		num_ref_frames = readUe(sps_buffer, spsPos);
		writeLogEntry("num_ref_frames", num_ref_frames);
		spsPos = bitPosition;
		gaps_in_frame_num_value_allowed_flag = readBits(1, sps_buffer, spsPos);
		writeLogEntry("gaps_in_frame_num_value_allowed_flag",
				gaps_in_frame_num_value_allowed_flag);
		spsPos++;
		// Width is counted in 16-pixel macroblocks minus one; the height read continues from
		// bitPosition.
		short pic_width_in_mbs_minus1 = readUe(sps_buffer, spsPos);
		writeLogEntry("pic_width_in_mbs_minus1", pic_width_in_mbs_minus1);
		short pic_height_in_map_units_minus1 = readUe(sps_buffer, -1);
		writeLogEntry("pic_height_in_map_units_minus1",
				pic_height_in_map_units_minus1);
		spsPos = bitPosition;
		short frame_mbs_only_flag = readBits(1, sps_buffer, spsPos);
		writeLogEntry("frame_mbs_only_flag", frame_mbs_only_flag);
		spsPos++;
		// mb_adaptive_frame_field_flag is present only when frame_mbs_only_flag is 0; it is read
		// just to skip the bit.
		if (frame_mbs_only_flag == 0) {
			short mb_adaptive_frame_field_flag = readBits(1, sps_buffer,
					spsPos);
			writeLogEntry("mb_adaptive_frame_field_flag",
					mb_adaptive_frame_field_flag);
			spsPos++;
		}
		short direct_8x8_inference_flag = readBits(1, sps_buffer, spsPos);
		writeLogEntry("direct_8x8_inference_flag", direct_8x8_inference_flag);
		spsPos++;
		short frame_cropping_flag = readBits(1, sps_buffer, spsPos);
		writeLogEntry("frame_cropping_flag", frame_cropping_flag);
		spsPos++;
		// SubWidthC和SubHeightC由chroma_format_idc决定，4:2:0时均为2
		short SubWidthC = 1;
		short SubHeightC = 1;
		short frame_crop_left_offset = 0;
		short frame_crop_right_offset = 0;
		short frame_crop_top_offset = 0;
		short frame_crop_bottom_offset = 0;
		// Crop offsets are four consecutive Exp-Golomb codes, so the last three continue via -1.
		if (frame_cropping_flag == 1) {
			frame_crop_left_offset = readUe(sps_buffer, spsPos);
			writeLogEntry("frame_crop_left_offset", frame_crop_left_offset);
			frame_crop_right_offset = readUe(sps_buffer, -1);
			writeLogEntry("frame_crop_right_offset", frame_crop_right_offset);
			frame_crop_top_offset = readUe(sps_buffer, -1);
			writeLogEntry("frame_crop_top_offset", frame_crop_top_offset);
			frame_crop_bottom_offset = readUe(sps_buffer, -1);
			writeLogEntry("frame_crop_bottom_offset", frame_crop_bottom_offset);
			spsPos = bitPosition;
			// chroma_format_idc 1 scales crop offsets by 2 in both directions, and 2 scales them
			// by 2 horizontally only; other values keep 1.
			if (chroma_format_idc == 1) {
				SubHeightC = 2;
				SubWidthC = 2;
			} else if (chroma_format_idc == 2) {
				SubHeightC = 1;
				SubWidthC = 2;
			}
		}
		// Example: pic_width_in_mbs_minus1 119 gives 120*16 = 1920, and with left and right crop
		// offsets of 0 the width stays 1920.
		int width_pixel = (pic_width_in_mbs_minus1 + 1) * 16 - SubWidthC
				* (frame_crop_left_offset + frame_crop_right_offset);
		// (2 - frame_mbs_only_flag) doubles the map-unit height when frame_mbs_only_flag is 0.
		// Example: pic_height_in_map_units_minus1 67, frame_mbs_only_flag 1, chroma_format_idc 1
		// and bottom crop 4 give 68*16 - 2*1*4 = 1088 - 8 = 1080.
		int height_pixel = (2 - frame_mbs_only_flag)
				* ((pic_height_in_map_units_minus1 + 1) * 16)
				- SubHeightC * (2 - frame_mbs_only_flag)
				* (frame_crop_top_offset + frame_crop_bottom_offset);
		writeLogEntry("width_pixel", width_pixel);
		writeLogEntry("height_pixel", height_pixel);
		// Only the VUI presence flag is logged; the VUI contents are not parsed.
		short vui_parameters_present_flag = readBits(1, sps_buffer, spsPos);
		writeLogEntry("vui_parameters_present_flag", vui_parameters_present_flag);
		closeLog();
	}

	/**
	 * Opens filePath for appending, creating it if missing, and writes a timestamp line. When
	 * channelIdx is not -1 it also writes that channel's name, frequency and id from
	 * MediaPlayerActivity.m_channels. It replaces logStream without closing a previous one, so
	 * each call is paired with closeLog. If the stream cannot be opened, the error is printed and
	 * logStream is left as it was.
	 */
	public static void openLog(String filePath, int channelIdx) {

		File logFile = new File(filePath);
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			logStream = new FileOutputStream(logFile, true);
			if (logStream != null) {

				String NewText = "";
				logStream.write(NewText.getBytes());
				// The newline is part of the pattern, so the timestamp ends its own line.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss\n");

				String date = sdf.format(new Date());

				logStream.write(date.getBytes());

				// -1 means no channel line; any other index must be valid in m_channels.
				if (channelIdx != -1) {
					String text = MediaPlayerActivity.m_channels
							.get(channelIdx).channel_name
							+ "\t\t"
							+ MediaPlayerActivity.m_channels.get(channelIdx)
									.freq
							+ "-"
							+ MediaPlayerActivity.m_channels.get(channelIdx).channel_id
							+ "\n";
					logStream.write(text.getBytes());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the same bit walk as parseSpsToLog but writes no log. The cropped size is stored in
	 * width and height for getWidth and getHeight, raised to at least 320 by 180.
	 */
	public static void parseSpsDimensions(byte[] sps_buffer) {
		int spsPos = 0;
		int seq_scaling_matrix_present_flag = 0;
		short profile_idc = 0;
		short constraint_set0_flag = 0;
		short constraint_set1_flag = 0;
		short constraint_set2_flag = 0;
		short constraint_set3_flag = 0;
		short reserved_zero_4bits = 0;
		short level_idc = 0;
		short seq_parameter_set_id = 0;
		// 未给出时默认为1 (4:2:0)
		short chroma_format_idc = 1;
		short residual_colour_transform_flag = 0;
		short bit_depth_luma_minus8 = 0;
		short bit_depth_chroma_minus8 = 0;
		short qpprime_y_zero_transform_bypass_flag = 0;
		short log2_max_frame_num_minus4 = 0;
		short pic_order_cnt_type = 0;
		short log2_max_pic_order_cnt_lsb_minus4 = 0;
		short delta_pic_order_always_zero_flag = 0;
		int offset_for_non_ref_pic = 0;
		int offset_for_top_to_bottom_field = 0;
		short num_ref_frames_in_pic_order_cnt_cycle = 0;
		int[] offset_for_ref_frame = null;
		short num_ref_frames = 0;
		short gaps_in_frame_num_value_allowed_flag = 0;

		profile_idc = readBits(8, sps_buffer, spsPos);
		spsPos += 8;
		constraint_set0_flag = readBits(1, sps_buffer, spsPos);
		spsPos++;
		constraint_set1_flag = readBits(1, sps_buffer, spsPos);
		spsPos++;
		constraint_set2_flag = readBits(1, sps_buffer, spsPos);
		spsPos++;
		constraint_set3_flag = readBits(1, sps_buffer, spsPos);
		spsPos++;
		reserved_zero_4bits = readBits(4, sps_buffer, spsPos);
		spsPos += 4;
		level_idc = readBits(8, sps_buffer, spsPos);
		spsPos += 8;
		// spsPos is resynced from bitPosition after every Exp-Golomb read, as in parseSpsToLog.
		seq_parameter_set_id = readUe(sps_buffer, spsPos);
		spsPos = bitPosition;
		if (profile_idc == 100 || profile_idc == 110 || profile_idc == 122
				|| profile_idc == 144) {
			chroma_format_idc = readUe(sps_buffer, -1);
			spsPos = bitPosition;
			if (chroma_format_idc == 3) {
				residual_colour_transform_flag = readBits(1, sps_buffer,
						spsPos);
				spsPos++;
			}
			bit_depth_luma_minus8 = readUe(sps_buffer, spsPos);
			bit_depth_chroma_minus8 = readUe(sps_buffer, -1);
			spsPos = bitPosition;
			qpprime_y_zero_transform_bypass_flag = readBits(1, sps_buffer,
					spsPos);
			spsPos++;
			seq_scaling_matrix_present_flag = readBits(1, sps_buffer, spsPos);
			spsPos++;
			int seq_scaling_list_present_flag[] = new int[12];
			if (seq_scaling_matrix_present_flag != 0) {
				int limit = chroma_format_idc != 3 ? 8 : 12;
				for (int i = 0; i < limit; i++) {
					seq_scaling_list_present_flag[i] = readBits(1, sps_buffer,
							spsPos);
					spsPos++;
					if (seq_scaling_list_present_flag[i] == 1) {
						int n = i < 6 ? 16 : 64;
						int lastScale = 8;
						int nextScale = 8;
						for (int j = 0; j < n; j++) {
							if (nextScale != 0) {
								int delta_scale = readSe(sps_buffer, spsPos);
								spsPos = bitPosition;
								nextScale = (lastScale + delta_scale + 256) % 256;
							}
							lastScale = nextScale == 0 ? lastScale : nextScale;
						}
					}
				}
			}
		}
		log2_max_frame_num_minus4 = readUe(sps_buffer, spsPos);
		pic_order_cnt_type = readUe(sps_buffer, -1);
		spsPos = bitPosition;
		if (pic_order_cnt_type == 0) {
			log2_max_pic_order_cnt_lsb_minus4 = readUe(sps_buffer, spsPos);
			spsPos = bitPosition;
		} else if (pic_order_cnt_type == 1) {
			delta_pic_order_always_zero_flag = readBits(1, sps_buffer, spsPos);
			spsPos++;
			offset_for_non_ref_pic = readSe(sps_buffer, spsPos);
			offset_for_top_to_bottom_field = readSe(sps_buffer, bitPosition);
			num_ref_frames_in_pic_order_cnt_cycle = readUe(sps_buffer,
					bitPosition);
			spsPos = bitPosition;
			offset_for_ref_frame = new int[Math.max(0,
					num_ref_frames_in_pic_order_cnt_cycle)];
			for (int i = 0; i < num_ref_frames_in_pic_order_cnt_cycle; i++) {
				offset_for_ref_frame[i] = readSe(sps_buffer, spsPos);
				spsPos = bitPosition;
			}
			spsPos = bitPosition;
		}

		num_ref_frames = readUe(sps_buffer, spsPos);
		spsPos = bitPosition;
		gaps_in_frame_num_value_allowed_flag = readBits(1, sps_buffer, spsPos);
		spsPos++;
		short pic_width_in_mbs_minus1 = readUe(sps_buffer, spsPos);
		short pic_height_in_map_units_minus1 = readUe(sps_buffer, -1);
		spsPos = bitPosition;
		short frame_mbs_only_flag = readBits(1, sps_buffer, spsPos);
		spsPos++;
		if (frame_mbs_only_flag == 0) {
			short mb_adaptive_frame_field_flag = readBits(1, sps_buffer,
					spsPos);
			spsPos++;
		}
		short direct_8x8_inference_flag = readBits(1, sps_buffer, spsPos);
		spsPos++;
		short frame_cropping_flag = readBits(1, sps_buffer, spsPos);
		spsPos++;
		// SubWidthC和SubHeightC由chroma_format_idc决定，4:2:0时均为2
		short SubWidthC = 1;
		short SubHeightC = 1;
		short frame_crop_left_offset = 0;
		short frame_crop_right_offset = 0;
		short frame_crop_top_offset = 0;
		short frame_crop_bottom_offset = 0;
		if (frame_cropping_flag == 1) {
			frame_crop_left_offset = readUe(sps_buffer, spsPos);
			frame_crop_right_offset = readUe(sps_buffer, -1);
			frame_crop_top_offset = readUe(sps_buffer, -1);
			frame_crop_bottom_offset = readUe(sps_buffer, -1);
			spsPos = bitPosition;
			if (chroma_format_idc == 1) {
				SubHeightC = 2;
				SubWidthC = 2;
			} else if (chroma_format_idc == 2) {
				SubHeightC = 1;
				SubWidthC = 2;
			}
		}
		// Same size formula as parseSpsToLog; the results go to the static fields instead of a
		// log.
		width = (pic_width_in_mbs_minus1 + 1) * 16 - SubWidthC
				* (frame_crop_left_offset + frame_crop_right_offset);
		height = (2 - frame_mbs_only_flag)
				* ((pic_height_in_map_units_minus1 + 1) * 16)
				- SubHeightC * (2 - frame_mbs_only_flag)
				* (frame_crop_top_offset + frame_crop_bottom_offset);
		// 限制最小宽高
		if (width < 320) {
			width = 320;
		}
		if (height < 180) {
			height = 180;
		}
	}

	/**
	 * Both getters return the last parseSpsDimensions result, or 0 before any parse.
	 */
	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}

	/**
	 * Maps an unsigned Exp-Golomb code k to a signed value: odd k gives +ceil(k/2) and even k
	 * gives -k/2. Examples: 1 gives 1, 2 gives -1, 3 gives 2, and 0 gives 0. Like readUe it leaves
	 * the end position in bitPosition, and -1 as position continues from it.
	 */
	public static int readSe(byte[] buffer, int position) {
		short value = readUe(buffer, position);

		return (int) (Math.pow(-1, value + 1) * Math.ceil(value / 2.0));
	}

	/**
	 * Appends key and value as one tab-separated line, and does nothing when no log is open.
	 */
	public static void writeLogEntry(String key, int value) {
		if (logStream != null) {
			try {
				String contentStr = key + "\t\t" + value + "\n";
				logStream.write(contentStr.getBytes());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
