/*
 * libOpenCV: the native side of com.android.opo.OpenCVHelper.
 *
 *   public static native String getFromPc(String params[], double saliency, double blur);
 *
 * params are local picture paths. The answer groups the pictures whose content is alike:
 *   [[{"imgPath":"...","score":12.5},...],...]
 * Every path is in exactly one group (a picture like no other is a group of one), groups and
 * their members keep the order of params, and in a group the highest score is the picture
 * worth keeping.
 *
 * Alike: the 64-bit perceptual hashes (DCT of a 32x32 grayscale thumbnail) of two pictures
 * differ in at most HASH_MAX_DIFF bits. Pictures are joined transitively (a burst that drifts
 * stays one group).
 *
 * Score, on the picture scaled to at most WORK_SIZE pixels on its longer side:
 *   sharpness  s  = variance of the Laplacian, mapped to 0..1 as s / (s + SHARP_MID);
 *                   below the blur threshold the picture counts as blurred (0.2: a variance
 *                   under 100).
 *   saliency   a  = mean |smoothed pixel - mean of picture| (frequency-tuned saliency, in
 *                   grey levels); below the saliency threshold nothing stands out.
 *   score = 100 * sharpness + 10 * min(a / saliency, 2), less 100 when blurred and less 50
 *   when nothing stands out. A picture that can't be read scores 0 in a group of its own.
 */
#include <jni.h>

#include <opencv2/core.hpp>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/imgproc.hpp>

#include <algorithm>
#include <cmath>
#include <cstdint>
#include <cstdlib>
#include <cstdio>
#include <string>
#include <vector>

namespace {

const int WORK_SIZE = 512;
const double SHARP_MID = 400.0;
const int HASH_MAX_DIFF = 10;

struct Pic {
	std::u16string path;
	bool ok;
	uint64_t hash;
	double score;
};

std::string toUtf8(const std::u16string &s) {
	std::string out;
	for (size_t i = 0; i < s.size(); i++) {
		uint32_t c = s[i];
		if (c >= 0xD800 && c < 0xDC00 && i + 1 < s.size() && s[i + 1] >= 0xDC00 && s[i + 1] < 0xE000) {
			c = 0x10000 + ((c - 0xD800) << 10) + (s[++i] - 0xDC00);
		}
		if (c < 0x80) {
			out += (char) c;
		} else if (c < 0x800) {
			out += (char) (0xC0 | (c >> 6));
			out += (char) (0x80 | (c & 0x3F));
		} else if (c < 0x10000) {
			out += (char) (0xE0 | (c >> 12));
			out += (char) (0x80 | ((c >> 6) & 0x3F));
			out += (char) (0x80 | (c & 0x3F));
		} else {
			out += (char) (0xF0 | (c >> 18));
			out += (char) (0x80 | ((c >> 12) & 0x3F));
			out += (char) (0x80 | ((c >> 6) & 0x3F));
			out += (char) (0x80 | (c & 0x3F));
		}
	}
	return out;
}

// JSON string with everything outside printable ASCII as \uXXXX, so the answer is plain ASCII.
void appendJsonString(std::string &out, const std::u16string &s) {
	out += '"';
	for (char16_t c : s) {
		if (c == '"' || c == '\\') {
			out += '\\';
			out += (char) c;
		} else if (c >= 0x20 && c < 0x7F) {
			out += (char) c;
		} else {
			char buf[8];
			snprintf(buf, sizeof(buf), "\\u%04x", (unsigned) c);
			out += buf;
		}
	}
	out += '"';
}

void analyse(Pic &pic, double saliency, double blur) {
	cv::Mat grey = cv::imread(toUtf8(pic.path), cv::IMREAD_GRAYSCALE);
	pic.ok = !grey.empty();
	pic.score = 0;
	if (!pic.ok) {
		return;
	}
	int longer = std::max(grey.cols, grey.rows);
	cv::Mat work = grey;
	if (longer > WORK_SIZE) {
		double f = (double) WORK_SIZE / longer;
		cv::resize(grey, work, cv::Size(), f, f, cv::INTER_AREA);
	}

	// perceptual hash: the 8x8 lowest frequencies of the 32x32 thumbnail's DCT, one bit each for
	// being above their median (the DC term left out of the median). Blur and noise barely move them.
	cv::Mat thumb;
	cv::resize(work, thumb, cv::Size(32, 32), 0, 0, cv::INTER_AREA);
	thumb.convertTo(thumb, CV_64F);
	cv::dct(thumb, thumb);
	std::vector<double> low;
	for (int y = 0; y < 8; y++) {
		for (int x = 0; x < 8; x++) {
			low.push_back(thumb.at<double>(y, x));
		}
	}
	std::vector<double> ac(low.begin() + 1, low.end());
	std::nth_element(ac.begin(), ac.begin() + ac.size() / 2, ac.end());
	double median = ac[ac.size() / 2];
	pic.hash = 0;
	for (double d : low) {
		pic.hash = (pic.hash << 1) | (d > median ? 1 : 0);
	}

	cv::Mat lap;
	cv::Laplacian(work, lap, CV_64F);
	cv::Scalar m, sd;
	cv::meanStdDev(lap, m, sd);
	double var = sd[0] * sd[0];
	double sharpness = var / (var + SHARP_MID);

	cv::Mat smooth;
	cv::GaussianBlur(work, smooth, cv::Size(5, 5), 0);
	smooth.convertTo(smooth, CV_64F);
	double salient = cv::mean(cv::abs(smooth - cv::mean(work)[0]))[0];

	pic.score = 100 * sharpness + 10 * std::min(salient / saliency, 2.0);
	if (sharpness < blur) {
		pic.score -= 100;
	}
	if (salient < saliency) {
		pic.score -= 50;
	}
}

bool alike(const Pic &a, const Pic &b) {
	if (!a.ok || !b.ok) {
		return false;
	}
	return __builtin_popcountll(a.hash ^ b.hash) <= HASH_MAX_DIFF;
}

int root(std::vector<int> &parent, int i) {
	while (parent[i] != i) {
		i = parent[i] = parent[parent[i]];
	}
	return i;
}

}

extern "C" JNIEXPORT jstring JNICALL
Java_com_android_opo_OpenCVHelper_getFromPc(JNIEnv *env, jclass, jobjectArray params, jdouble saliency, jdouble blur) {
	int n = params == NULL ? 0 : env->GetArrayLength(params);
	std::vector<Pic> pics(n);
	for (int i = 0; i < n; i++) {
		jstring js = (jstring) env->GetObjectArrayElement(params, i);
		if (js != NULL) {
			const jchar *chars = env->GetStringChars(js, NULL);
			pics[i].path.assign((const char16_t *) chars, env->GetStringLength(js));
			env->ReleaseStringChars(js, chars);
			env->DeleteLocalRef(js);
		}
		analyse(pics[i], saliency, blur);
	}

	std::vector<int> parent(n);
	for (int i = 0; i < n; i++) {
		parent[i] = i;
	}
	for (int i = 0; i < n; i++) {
		for (int j = i + 1; j < n; j++) {
			if (alike(pics[i], pics[j])) {
				parent[root(parent, j)] = root(parent, i);
			}
		}
	}

	std::string out = "[";
	std::vector<bool> done(n, false);
	for (int i = 0; i < n; i++) {
		if (done[i]) {
			continue;
		}
		if (out.size() > 1) {
			out += ',';
		}
		out += '[';
		int r = root(parent, i);
		bool first = true;
		for (int j = i; j < n; j++) {
			if (done[j] || root(parent, j) != r) {
				continue;
			}
			done[j] = true;
			if (!first) {
				out += ',';
			}
			first = false;
			// three decimals, written by hand so the JVM's locale can't turn the point into a comma
			long long milli = llround(pics[j].score * 1000);
			char score[32];
			snprintf(score, sizeof(score), "%s%lld.%03lld", milli < 0 ? "-" : "", llabs(milli) / 1000, llabs(milli) % 1000);
			out += "{\"imgPath\":";
			appendJsonString(out, pics[j].path);
			out += ",\"score\":";
			out += score;
			out += '}';
		}
		out += ']';
	}
	out += ']';
	return env->NewStringUTF(out.c_str());
}
